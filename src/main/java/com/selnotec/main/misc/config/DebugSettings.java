/*
 * Holds debug options as mutable static fields, each annotated so a settings screen can show it as
 * a spinner, text input, button or switch, with an order value and, for some entries, a flag
 * limiting it to offline or online use. Button entries carry an action name and a button label
 * alongside the field. SelnoTecConfig compares serverEnv with its NetType constants to decide
 * which server environment is active.
 */
package com.selnotec.main.misc.config;

import com.selnotec.main.misc.setting.annotation.ButtonProperty;
import com.selnotec.main.misc.setting.annotation.InputProperty;
import com.selnotec.main.misc.setting.annotation.Property;
import com.selnotec.main.misc.setting.annotation.SpinnerProperty;
import com.selnotec.main.misc.setting.annotation.SwitchProperty;

public class DebugSettings {

  /**
   * intValues and options pair up by position, so both lists must be reordered together. The
   * environment checks in SelnoTecConfig read this field, which defaults to OFFICIAL.
   */
  @Property(order = 101, onlyOfflineVisible = true)
  @SpinnerProperty(
      name = "登录选服",
      action = "cleanServerData",
      intValues = {
          SelnoTecConfig.NetType.OFFICIAL, SelnoTecConfig.NetType.OUT_TEST,
          SelnoTecConfig.NetType.INNER_A, SelnoTecConfig.NetType.INNER_B, SelnoTecConfig.NetType.SELF_DEFINE
      },
      options = {
          "正式服", "公测服", "内测服A", "内测服B", "自定义服"
      }
  )
  public static int serverEnv = SelnoTecConfig.NetType.OFFICIAL;

  /**
   * Defaults to an empty string. The hint shows the expected shape: a scheme, a host, a port and a
   * trailing slash.
   */
  @Property(order = 102, onlyOfflineVisible = true)
  @InputProperty(
      name = "自定义服地址",
      hint = "http://x.x.x.x:y/"
  )
  public static String customServerUrl = "";

  /**
   * Order values run 101 to 102 for the server entries and 201 to 210 for the tools below. Keep
   * each one unique when adding an entry, so positions stay unambiguous.
   */
  @Property(order = 201)
  @ButtonProperty(
      name = "更新测试包",
      action = "normalUpdate",
      text = "更新"
  )
  public static boolean updateTestPackage;

  /**
   * This entry and the next carry onlyOnlineVisible, the counterpart of the onlyOfflineVisible
   * flag on the server entries. Entries with neither flag set none of the two.
   */
  @Property(order = 202, onlyOnlineVisible = true)
  @ButtonProperty(
      name = "上传本地全部日志",
      action = "uploadLocalLog",
      text = "上传"
  )
  public static int uploadLocalLogs;

  @Property(order = 203, onlyOnlineVisible = true)
  @ButtonProperty(
      name = "获取日志",
      action = "uploadLog",
      text = "获取"
  )
  public static int fetchLogs;

  @Property(order = 204)
  @ButtonProperty(
      name = "崩溃测试",
      action = "testCrash",
      text = "开启"
  )
  public static int crashTest;

  /**
   * Defaults to true, unlike every other switch in this class, which starts false.
   */
  @Property(order = 205, onlyOfflineVisible = true)
  @SwitchProperty(name = "应用引导")
  public static boolean appGuide = true;

  @Property(order = 206)
  @SwitchProperty(name = "检测内存泄漏")
  public static boolean memoryLeakCheck = false;

  @Property(order = 207)
  @ButtonProperty(
      name = "重置服务器公告版本号",
      action = "resetAnnouncementVersion",
      text = "重置"
  )
  public static int announcementVersionReset;

  @Property(order = 208)
  @SwitchProperty(name = "判断登入是否返回脆弱账号标识")
  public static boolean returnWeakAccountFlag = false;

  /**
   * The intValues are not in display order. The first option maps to 1, the second to 2 and the
   * third to 0, so the field's default of 0 selects the third option.
   */
  @Property(order = 209, onlyOfflineVisible = true)
  @SpinnerProperty(
      name = "图片语音传输方式",
      intValues = {
          1, 2, 0
      },
      options = {
          "直接发送oss正式服", "直接发送oss测试服", "服务器中转oss"
      }
  )
  public static int imageVoiceUploadMode;

  @Property(order = 210)
  @SwitchProperty(name = "是否显示SEO界面加载")
  public static boolean seoLoadEnabled = false;
}
