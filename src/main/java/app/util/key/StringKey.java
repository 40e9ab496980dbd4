/*
 * Lists the keys under which the app's display strings are looked up, grouped as settings, common
 * text, dialog buttons, colour names, the photo list and the photo editor. Callers pass a key to
 * AppUtils.getString along with an int, as ListDeleteListener does.
 */
package app.util.key;

/**
 * 字符串资源Key
 */
public enum StringKey {

    //设置
    set_title,
    set_lang,
    set_lang_title,
    set_lang_cnSimp,
    set_lang_en,
    set_tmpUnit,
    set_tmpUnit_title,

    set_tmpUnit_C,

    set_tmpUnit_F,

    set_tmpMart,
    set_tmpMart_title,
    set_tmpMart_valueOn,
    set_tmpMart_valueOff,
    set_tmpMart_max,
    set_tmpMart_min,
    set_tmpMart_avg,
    set_tmpMart_cent,

    set_tmpAlarm,
    set_tmpAlarm_title,
    set_tmpAlarm_max,
    set_tmpAlarm_min,

    set_sendRate,
    set_sendRate_title,
    set_sendRate_kindCust,

    set_sendDistant,
    set_sendDistant_title,

    set_help,

    set_about,
    set_about_title,
    set_about_appVer,
    set_about_modVer,
    set_about_modName,
    set_about_modSer,

    //公共
    com_valueTips,
    com_conTips,
    /**
     * ListDeleteListener uses this as the title of its confirmation dialog.
     */
    com_dialog_Title,

    com_dataPanel_max,
    com_dataPanel_min,
    com_dataPanel_avg,
    com_calibration_ing,
    obj_dialog_deleteTips,

    //公共对话框按键
    dialog_yes,
    dialog_no,

    //辐射画面内容
    com_colName_whiteHot,
    com_colName_rongyan,
    com_colName_ironRed,
    com_colName_redHot,
    com_colName_Medical,
    com_colName_NorthPole,
    com_colName_rainBow_1,
    com_colName_rainBow_2,
    com_colName_blackHot,

    //相册列表
    photo_listTitle,
    photo_listSelect,
    photo_listCancel,
    /**
     * ListDeleteListener shows this as its delete prompt, with photo_dialog_yes and
     * photo_dialog_no as the two buttons.
     */
    photo_dialog_deleteTips,
    photo_dialog_saveTips,
    photo_dialog_yes,
    photo_dialog_no,
    photo_dialog_reverses,

    //相册编辑画面
    photo_edit,
    photo_editCancel,
    photo_editReverse,
    photo_editDone,
    photo_tips_noVisible,
}
