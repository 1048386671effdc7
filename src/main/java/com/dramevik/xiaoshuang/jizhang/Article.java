package com.dramevik.xiaoshuang.jizhang;

/**
 * A knowledge article, read by App.getArticles() from res/raw/knowledge_articles.json.
 */
public class Article {
    public String title;
    public String content;
}
