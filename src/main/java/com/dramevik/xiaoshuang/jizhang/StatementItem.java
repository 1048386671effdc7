/*
 * Holds one category name and its summed amount for a statement row.
 */
package com.dramevik.xiaoshuang.jizhang;

/**
 * 收入/支出子菜单的Model类
 */
class StatementItem {
    
    private String name; // 子菜单名称
    private float num; // 子菜单金额

    /**
     * 默认构造函数
     */
    public StatementItem() {
        name = "";
        num = 0;
    }

    /**
     * Takes the amount as an int that is widened to float; setNum can store fractional sums later.
     */
    public StatementItem(String name, int num) {
        this.name = name;
        this.num = num;
    }


    public String getName() {
        return this.name;
    }

    public float getNum() {
        return this.num;
    }

    @Override
    public String toString() {
        return "StatementModel [name=" + this.name + ", num=" + this.num + "]";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(float num) {
        this.num = num;
    }
}
