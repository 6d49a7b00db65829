/*
 * Gathers server settings: root addresses, the relative endpoint paths appended to them, and two
 * code tables that map numeric results to enum constants. The production root is read from a
 * system property when the class is initialized. Each enum offers a static lookup that scans its
 * constants for a matching number and returns null when none matches.
 */
package com.custom.musi.network;

import com.custom.musi.R;

public class NetConfig {
    /**
     * 测试环境
     */
    public  static final String TEST_ROOT_ADDR = "https://192.168.0.243:8080/front";
    /**
     * 生产环境
     */
    public  static final String HTTP_ROOT_ADDR = System.getProperty("musi.server", "https://203.0.113.1:8080/front");

    /**
     * Copied from HTTP_ROOT_ADDR during the same initialization, so the two always hold the same
     * address.
     */
    public static final String IMAGE_ROOT_ADDR = HTTP_ROOT_ADDR;


    /**
     * A non-static inner class, but its fields are compile-time String constants, so they are read
     * as NetConfig.RelativePath.LOGIN without creating any instance; each path begins with a slash
     * so it can be appended directly to a root address.
     */
    public class RelativePath {
        public static final String LOGIN = "/app/login";
        public static final String REGISTER = "/app/register/registerOtherPlatform";
        public static final String FORGETPWD = "/app/updatePassword/forgetPwd";
        /**
         * Unlike the other paths, this one ends with a slash.
         */
        public static final String VERSIONUPDATE = "/app/version/versionUpdate4Android/";//版本更新
        public static final String UPLOADHEAD = "/app/uploadhead";//上传头像
        public static final String IOSUPLOADHEAD = "/app/iosuploadhead";//上传ios端头像
        public static final String SAVESTEP = "/app/step/saveStep";//保存步数
        public static final String SAVEINFO = "/app/friend/saveInfo";//保存个人信息
        public static final String AUTH = "/app/friend/auth";//发送好友请求
        public static final String DELFRIEND = "/app/friend/delFriend";//删除好友
        public static final String UPDATEAUTH = "/app/friend/updateAuth";//修改好友权限
        public static final String QUERYRANKINGLIST = "/app/friend/queryRankingList";//查询排行榜数据
        public static final String STATISTICSREQUESTNUM = "/app/friend/statisticsRequestNum";//统计好友等未处理的请求数量
        public static final String REQUESTADDFRIENDORSHOWHEALTH = "/app/friend/requestAddFriendOrShowHealth";//点击添加好友或者请求查看健康信息
        public static final String ISAGREEADDFRIEND = "/app/friend/isAgreeAddFriend";//发送者是否同意添加好友
        public static final String ISAGREETOSHOWHEALTHINFO = "/app/friend/isAgreeToShowHealthInfo";//发送者是否同意查看健康信息申请
        public static final String QUERYFRIENDLIST = "/app/friend/queryFriendList";//查询好友列表
        public static final String ADDFRIEND = "/app/friend/addFriend";//添加好友
        public static final String ADDFRIENDBYID = "/app/friend/addFriendById";//根据好友的id来添加好友
        public static final String QUERYFRIENDINFOBYUSERNAME = "/app/friend/queryFriendInfoByUserName";//根据用户名查询好友信息
        public static final String QUERYFRIENDINFOBYID = "/app/friend/queryFriendInfoById";//根据id查看好友信息
        public static final String QUERYFRIENDINFOBYIMID = "/app/friend/queryFriendInfoByImId";//根据ImId获取用户信息
        public static final String FINDSTEPBYMONTH = "/app/step/findStepByMonth";//查询当月步数
        public static final String FINDOXYBYMONTH = "/app/oxy/findOxyByMonth";//查询当月血氧
        public static final String CHECKID = "/app/register/checkId";//查验id是否存在
        public static final String BINDDEVICE = "/app/friend/bindDevice";//绑定设备
        public static final String BLUEREQUESTFRIEND = "/app/friend/blueRequestFriend";//蓝牙请求好友
        public static final String QUERYFRIENDSRANKING = "/app/friend/queryFriendsRanking";//查询好友排行
        public static final String FEEDBACKVIEW = "/app/feedback/view";//查看意见反馈信息
        public static final String FEEDBACKSAVEORUPDATE = "/app/feedback/saveOrUpdate";//保存或者修改意见反馈
        public static final String SEARCHFRIENDLIST = "/app/friend/searchFriendList";//搜索好友列表
        public static final String REFLASHTOKEN = "/app/friend/reflashToken";//刷新token
        public static final String FINDELECBYMONTH = "/app/elec/findElecByMonth";//月耗电查询
        public static final String SAVEELEC = "/app/elec/saveElec";//保存耗电数据
        public static final String SAVEOXY = "/app/oxy/saveOxy";//保存血氧数据
        public static final String ADVERTISEMENT = "/app/advertisement";//获取广告
        public static final String DEVICELIST = "/app/product/selectProductList";//获取产品列表
        public static final String FINDSLEEPBYMONTH = "/app/sleep/findSleepByMonth";//月睡眠查询
        public static final String SAVESLEEP = "/app/sleep/saveSleep";//保存睡眠数据
        public static final String GETVERSION = "/app/device/getVersion";//查询设备版本
        public static final String GETMUSICPATH = "/app/music/getMusic";//获取音乐
    }

    /**
     * sms短信处理错误码
     */
    public static enum SMSErrorCode {
        /**
         * Each constant pairs a numeric code with a Chinese description; the codes are all
         * distinct, so a lookup by number finds at most one constant.
         */
        SMS_ERROR_CODE_SUCCESS(200, "验证成功"), // 200 验证成功
        SMS_ERROR_CODE_KEY_NULL(405, "AppKey为空"), // 405 AppKey为空
        SMS_ERROR_CODE_KEY_INVALID(406, "AppKey无效"), // 406 AppKey无效
        SMS_ERROR_CODE_COUNTRY_CODE_OR_PHONE_NUMBER_NULL(456, "国家代码或手机号码为空"), // 456
        // 国家代码或手机号码为空
        SMS_ERROR_CODE_PHONE_NUMBER_FORMAT_ERROR(457, "手机号码格式错误"), // 457 手机号码格式错误
        SMS_ERROR_CODE_VERIFICATION_CODE_NULL(466, "请求校验的验证码为空"), // 466 请求校验的验证码为空
        SMS_ERROR_CODE_request_frequently(467, "请求校验验证码频繁"), // 467 请求校验验证码频繁
        SMS_ERROR_CODE_VERIFICATION_CODE_INCORRECT(468, "验证码错误"), // 468 验证码错误
        SMS_ERROR_CODE_SERVER_ERROR(474, "没有打开服务端验证开关"); // 474 没有打开服务端验证开关

        private final int errorCode;
        private final String errorMsg;

        private SMSErrorCode(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        /**
         * An instance getter; the static getErrorCode(int) below shares the name but takes a code
         * and returns the matching constant.
         */
        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        /**
         * 得到枚举值 通过错误码
         *
         * @param errorCode 错误码
         * @return SMSErrorCode
         */
        public static SMSErrorCode getErrorCode(int errorCode) {
            // values() returns a fresh copy of the constants on each call, and the loop checks
            // them in declaration order; for example 468 stops at
            // SMS_ERROR_CODE_VERIFICATION_CODE_INCORRECT.
            SMSErrorCode[] values = SMSErrorCode.values();
            for (SMSErrorCode code : values) {
                if (errorCode == code.errorCode) {
                    return code;
                }
            }
            // Reached for any code not in the table, such as 500, so callers must handle null.
            return null;
        }
    }

    /**
     * 通用处理错误码描述 根据服务器返回的错误码描述
     */
    public static enum ErrorCode {

        /**
         * Codes run from 0 to 10 without gaps, one constant each; the second argument is an
         * Android string resource id from R, not the message text.
         */
        ERROR_CODE_FAILURE(0, R.string.error_msg_failure), // 0 处理失败
        ERROR_CODE_SUCCESS(1, R.string.error_msg_success), // 1 处理成功
        ERROR_CODE_USER_NOT_EXIST(2, R.string.error_msg_user_not_exist), // 2 用户不存在
        ERROR_CODE_USER_EXIST(3, R.string.error_msg_user_exist), // 3 用户已存在
        ERROR_CODE_PASSWORD_ERROR(4, R.string.error_msg_password_error), // 4 密码错误
        ERROR_CODE_USER_LOCK(5, R.string.error_msg_user_locked), // 5 用户被锁定
        ERROR_CODE_NO_AUTH(6, R.string.error_msg_no_auth), // 6 没有权限
        ERROR_CODE_NEW_VERSION(7, R.string.error_msg_new_version), // 7 已有新版本
        ERROR_CODE_NO_VERSION(8, R.string.error_msg_no_version), // 8 无此版本号
        ERROR_CODE_NO_PARAMETER(9, R.string.error_msg_no_parameter), // 9 参数不匹配
        ERROR_CODE_EXPASSWORD_ERROR(10, R.string.error_msg_expassword_error),//10 原密码错误

        ;

        private final int code;
        /**
         * Holds a resource id, so turning it into text needs a Context, for example through
         * getString.
         */
        private final int descripe;

        private ErrorCode(int code, int descripe) {
            this.code = code;
            this.descripe = descripe;
        }

        public int getCode() {
            return code;
        }

        public int getDescripe() {
            return descripe;
        }

        /**
         * 得到枚举值 通过错误码
         *
         * @param code 错误码
         * @return ErrorCode
         */
        public static ErrorCode getErrorCode(int code) {
            // Linear scan of the eleven constants; getErrorCode(4) returns
            // ERROR_CODE_PASSWORD_ERROR.
            ErrorCode[] values = ErrorCode.values();
            for (ErrorCode errorCode : values) {
                if (code == errorCode.code) {
                    return errorCode;
                }
            }
            // Any code outside 0 to 10, such as 11 or -1, ends here with null.
            return null;
        }
    }

}
