/*
 * Lists the titles of the articles that App.getArticles() loads, in that list's order. A tap on a
 * title shows that article's title and full text in a dialog, and the back image closes the
 * screen.
 */
package com.dramevik.xiaoshuang.activty;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.jizhang.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * 经期知识:列出 App.getArticles() 的文章标题,点击显示全文
 */
public class KnowledgePageActivity extends BaseActivity {

	private List<Article> articles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_page);
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The articles are kept in a field so the click handler can map a row position straight
		// back to its article. The titles are built in the same order, so row n is article n.
		articles = App.getInstance().getArticles();
		List<String> titles = new ArrayList<>();
		for (Article article : articles) {
			titles.add(article.title);
		}
		ListView listView = findViewById(R.id.lv_knowledge);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = articles.get(position);
				new AlertDialog.Builder(KnowledgePageActivity.this)
						.setTitle(article.title)
						.setMessage(article.content)
						.setPositiveButton("知道了", null)
						.show();
			}
		});
	}
}
