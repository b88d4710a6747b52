package com.fenvatia.cc.idcard.view;

/**
 * 菜单对话框选择回调
 */
public interface MyMenuDialogListener {

    /**
     * @param index 选中的菜单项
     */
    void processResult(int index);
}
