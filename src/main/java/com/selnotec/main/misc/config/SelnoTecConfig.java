/*
 * Groups int and byte constants inside annotation types with SOURCE retention; uses of these
 * annotations are discarded at compile time, so the types act as namespaces and typedef markers.
 * It also offers checks that classify the server environment by reading DebugSettings.serverEnv.
 * Each check reads that static field when called, so a change made through the debug settings
 * shows up at the next call.
 */
package com.selnotec.main.misc.config;

import com.selnotec.main.misc.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 集中管理常量分组，并提供服务器环境判断。
 */

public class SelnoTecConfig {

  // ****************************************
  // 常量分组
  // ****************************************

  @Retention(RetentionPolicy.SOURCE)
  public @interface RecordErrorCode {

    int GENERATE_RECORD_ERROR = 0;
    int ENGINE_ERROR = 1;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface RecordSetting {
    int RECORD_TEXT = 0;//同时开启录音和文字识别
    int RECORD = 1;//只开启录音
    int TEXT = 2;//只开启文字识别
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface FriendVerifyMode {
    int ALL_AGREE = 0;//允许任何人加为联系人
    int ONLY_OTHER_CONTACT_NEED_CHECK = 1;//允许自己的联系人加为联系人，其他人都需验证
    int ALL_NEED_CHECK = 2;//其他人都需验证
    int REFUSE_ANYONE_ADD_CONTACT = 3;//不允许任何人加为联系人
  }

  /**
   * Each value is written as a number times 1000. For example, MIDDLE is 15 * 1000 = 15000 and
   * SUPER_LONG is 45 * 1000 = 45000.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TimeOut {
    /**
     * 短耗时
     */
    int SHORT = 5 * 1000;

    /**
     * 中耗时
     */
    int MIDDLE = 15 * 1000;

    /**
     * 大耗时
     */
    int LONG = 30 * 1000;

    /**
     * 超大耗时
     */
    int SUPER_LONG = 45 * 1000;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface GroupPublicType {
    int UNDEF = 0;
    int OPEN_INNER = 1;
    int CLOSE = 2;
    int OPEN_EXTERNAL = 3;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface GroupVerifyType {
    int VERIFY_ALLOW_ALL = 0;
    int VERIFY_NEED_CHECK = 1;
    int VERIFY_FORBID_APPLY = 2;
  }

  /**
   * Unlike the other groups, these constants are bytes. Comparing one with an int widens the byte
   * first, so VERIFY (0x02) equals 2.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface EntpriseVerifyStatus {
    /**
     * 未认证
     */
    byte UN_VERIFY = 0x00;

    /**
     * 审核中
     */
    byte VERIFYING = 0x01;

    /**
     * 已认证
     */
    byte VERIFY = 0x02;
  }

  // ****************************************
  // 服务器环境判断
  // ****************************************

  public static boolean isOfficial() {
    // Compares the static field directly and keeps no cached result between calls.
    return DebugSettings.serverEnv == NetType.OFFICIAL;
  }

  public static boolean isOutTest() {
    return DebugSettings.serverEnv == NetType.OUT_TEST;
  }

  /**
   * Both inner environments count as inner. SELF_DEFINE (5) matches neither official, outer test
   * nor inner, so all three checks return false for it.
   */
  public static boolean isInner() {
    return CommonUtils.containsValue(
        DebugSettings.serverEnv, new int[]{NetType.INNER_A, NetType.INNER_B}
    );
  }

  /**
   * Values start at 1, so an int left at 0 matches no environment. DebugSettings starts serverEnv
   * at OFFICIAL.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface NetType {
    int OFFICIAL = 1;
    int OUT_TEST = 2;
    int INNER_A = 3;
    int INNER_B = 4;
    int SELF_DEFINE = 5;
  }

}
