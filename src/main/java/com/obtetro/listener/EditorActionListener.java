package com.obtetro.listener;

/**
 * 编辑器操作监听器
 */
@SuppressWarnings("ALL")
public
interface EditorActionListener {
    /**
     * 编辑开始
     */
    public void onEditStart();

    /**
     * 页码改变
     */
    public void onPageChanged(int page);

    /**
     * 编辑结束
     */
    public void onEditEnd();

    /**
     * undo
     */
    public void onUndo();

    /**
     * redo
     */
    public void onRedo();

    /**
     * clear
     */
    public void onClear();

    /**
     * save
     */

    public void onSave();

    /**
     * exit
     */
    public void onExit();
}
