package com.valvotra.dynamodbObject;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * 接続してるデバイスを管理するDO
 * primarykey：USER_ID , REGIST_TIME
 */
@DynamoDBTable(tableName = "DEVICE")
public class DeviceDO {

    //（ハッシュキー）
    private String USER_ID;

    //（レンジキー）
    private String REGIST_TIME;

    //何年目に初めて登録したか	(例　2013)
    private String FIRST_OPERATION;

    //Client(Slave)のutc_time
    private String S_LAST_COMM;

    //x.x.x_yyyymmdd
    private String S_FW_VERSION;

    // ON:true, OFF:false
    private boolean S_CLEAN_ONOFF;

    // ON:true, OFF:false
    private boolean S_UVC_ONOFF;

    //0：stby
    //1：clean
    //2：UVC
    //3：unknown
    private Number S_DEVICE_STATE;

    //例　1~5 (1時間単位)1の場合-＞10分 5の場合 -＞50分
    private Number S_CLEAN_TIMESET;

    //Cプロダクト UDID
    private String VALVOTRA_UDID_C;

    //Sプロダクト UDID
    private String VALVOTRA_UDID_S;

    //D-Platform C総 除菌終了時までかかった時間(分)
    private Number C_TOTAL_TIME_CLEAN;

    //D-Platform C総 UV-C終了時までかかった時間(分)
    private Number C_TOTAL_TIME_UVC;

    // D-Platform C除菌運転開始よりカウント
    private Number C_TOTAL_NUM_CLEAN;

    // D-Platform C UV-C運転開始よりカウント
    private Number C_TOTAL_NUM_UVC;

    //SLAVE C除菌終了時までかかった時間(分)
    private Number C_TIME_CLEAN;

    //SLAVE C除菌運転開始よりカウント
    private Number C_NUM_CLEAN;

    //SLAVE C UV-C終了時までかかった時間(分)
    private Number C_TIME_UVC;

    //SLAVE C UV-C運転開始よりカウント
    private Number C_NUM_UVC;

    /**
     * ユーザーユニークID
     *
     * @return Key： UserID Value：各個人で生成したユーザGUID
     */
    @DynamoDBAttribute(attributeName = "USER_ID")
    @DynamoDBHashKey(attributeName = "USER_ID")
    public String getUSER_ID() {
        // Hash key of DEVICE. One user can own several items, told apart by the registration time
        // range key.
        return USER_ID;
    }

    /**
     * ユーザーユニークID
     *
     * @param _UserInfo Key：UserID Value：各個人で生成したユーザGUID
     */
    public void setUSER_ID(String _UserInfo) {
        // DynamoDBMapper pairs each setter with its getter by name, so renaming only one of them
        // stops that field from loading.
        this.USER_ID = _UserInfo;
    }

    /**
     * (レンジキー（SlaveAPP登録）)
     *
     * @return Slave端末の登録した時間
     */
    @DynamoDBAttribute(attributeName = "getREGIST_TIME")
    @DynamoDBRangeKey(attributeName = "getREGIST_TIME")
    public String getREGIST_TIME() {
        // The range key attribute is stored under the name "getREGIST_TIME", not "REGIST_TIME", so
        // key conditions and queries must use that name. As a string it sorts by character order,
        // so registration times need one fixed-width format to sort in time order. The same
        // USER_ID and time address the same item.
        return REGIST_TIME;
    }

    /**
     * (レンジキー（SlaveAPP登録）)
     *
     * @param _RegistTime Slave端末の登録した時間
     */
    public void setREGIST_TIME(String _RegistTime) {
        this.REGIST_TIME = _RegistTime;
    }

    /**
     * SS1型製品のユニークID
     *
     * @return Key：SVersion Value：Same as SERIALNUMBER（サーバより付与した固有のID）
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_S")
    public String getVALVOTRA_UDID_S() {
        // This is not a key on this table, so looking a device up by S product UDID takes a scan.
        return VALVOTRA_UDID_S;
    }

    /**
     * SS1型製品のユニークID
     *
     * @param _SVersion Key：SVersion Value：Same as SERIALNUMBER（サーバより付与した固有のID）
     */
    public void setVALVOTRA_UDID_S(String _SVersion) {
        this.VALVOTRA_UDID_S = _SVersion;
    }

    /**
     * 何年目に初めて登録したか	(例　2013)
     *
     * @return 初めて登録した日付
     */
    @DynamoDBAttribute(attributeName = "FIRST_OPERATION")
    public String getFIRST_OPERATION() {
        // The year is kept as a string, so a value like "2013" is neither checked nor compared as
        // a number here.
        return FIRST_OPERATION;
    }

    /**
     * 何年目に初めて登録したか	(例　2013)
     *
     * @param _FirstOperation 初めて登録した日付
     */
    public void setFIRST_OPERATION(String _FirstOperation) {
        this.FIRST_OPERATION = _FirstOperation;
    }

    /**
     * 最後通信日時
     *
     * @return S-Platformと最後に通信した時間
     */
    @DynamoDBAttribute(attributeName = "S_LAST_COMM")
    public String getS_LAST_COMM() {
        return S_LAST_COMM;
    }

    /**
     * 最後通信日時
     *
     * @param _LastComm Client(Slave)のutc_time
     */
    public void setS_LAST_COMM(String _LastComm) {
        this.S_LAST_COMM = _LastComm;
    }

    /**
     * ファームウェアバージョン
     *
     * @return S型製品のファームウェアのバージョン
     */
    @DynamoDBAttribute(attributeName = "S_FW_VERSION")
    public String getS_FW_VERSION() {
        // As text, versions do not sort numerically: "1.10.0_..." sorts before "1.9.0_...".
        return S_FW_VERSION;
    }

    /**
     * ファームウェアバージョン
     *
     * @param _FWVerine x.x.x_yyyymmdd
     */
    public void setS_FW_VERSION(String _FWVerine) {
        this.S_FW_VERSION = _FWVerine;
    }

    /**
     * 除菌機能状態
     *
     * @return ON:true, OFF:false
     */
    @DynamoDBAttribute(attributeName = "S_CLEAN_ONOFF")
    public boolean isS_CLEAN_ONOFF() {
        // The primitive booleans in this class read as false when never set, so a saved item
        // always carries a value for them.
        return S_CLEAN_ONOFF;
    }

    /**
     * 除菌機能状態
     *
     * @param _CleanOn ON:true, OFF:false
     */
    public void setS_CLEAN_ONOFF(boolean _CleanOn) {
        this.S_CLEAN_ONOFF = _CleanOn;
    }

    /**
     * UVC状態
     *
     * @return ON:true, OFF:false
     */
    @DynamoDBAttribute(attributeName = "S_UVC_ONOFF")
    public boolean isS_UVC_ONOFF() {
        return S_UVC_ONOFF;
    }

    /**
     * UVC状態
     *
     * @param _UVCOn ON:true, OFF:false
     */
    public void setS_UVC_ONOFF(boolean _UVCOn) {
        this.S_UVC_ONOFF = _UVCOn;
    }

    /**
     * デバイスの機能状態
     *
     * @return 0：stby, 1：clean, 2：UVC, 3：その他
     */
    @DynamoDBAttribute(attributeName = "S_DEVICE_STATE")
    public Number getS_DEVICE_STATE() {
        return S_DEVICE_STATE;
    }

    /**
     * デバイスの機能状態
     *
     * @param _DeviceState #define DEVICE_STBY 0
     *                     #define DEVICE_CLEAN 1
     *                     #define DEVICE_UVC	 2
     *                     #define DEVICE_OTHER 3
     */
    public void setS_DEVICE_STATE(Number _DeviceState) {
        this.S_DEVICE_STATE = _DeviceState;
    }

    /**
     * 除菌時間の設定値
     *
     * @return 例　1～5 (1時間単位)
     * 1の場合-＞10分 5の場合 -＞50分
     */
    @DynamoDBAttribute(attributeName = "S_CLEAN_TIMESET")
    public Number getS_CLEAN_TIMESET() {
        // The stored setting is returned as is; nothing in this class converts it to minutes. It
        // is null until set.
        return S_CLEAN_TIMESET;
    }

    /**
     * 除菌時間の設定値
     *
     * @param _TimeDiff 例　1～5 (1時間単位)
     *                  1の場合-＞10分 5の場合 -＞50分
     */
    public void setS_CLEAN_TIMESET(Number _TimeDiff) {
        this.S_CLEAN_TIMESET = _TimeDiff;
    }

    /**
     * CProduct UDID
     *
     * @return C型製品のユニークID
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_C")
    public String getVALVOTRA_UDID_C() {
        // This is a plain attribute here; DATA_CONTAINER is the table keyed by the C product UDID.
        return VALVOTRA_UDID_C;
    }

    /**
     * CProduct UDID
     *
     * @param _CCProductID C型製品のユニークID
     */
    public void setVALVOTRA_UDID_C(String _CCProductID) {
        this.VALVOTRA_UDID_C = _CCProductID;
    }

    /**
     * C総除菌時間
     *
     * @return C除菌時に累計でかかった時間（分単位）
     */
    @DynamoDBAttribute(attributeName = "C_TOTAL_TIME_CLEAN")
    public Number getC_TOTAL_TIME_CLEAN() {
        return C_TOTAL_TIME_CLEAN;
    }

    /**
     * C総除菌時間
     *
     * @param _TotalCTimeClean 分単位
     */
    public void setC_TOTAL_TIME_CLEAN(Number _TotalCTimeClean) {
        this.C_TOTAL_TIME_CLEAN = _TotalCTimeClean;
    }

    /**
     * C総UVC時間
     *
     * @return UVC時に累計でかかった時間（分単位）
     */
    @DynamoDBAttribute(attributeName = "C_TOTAL_TIME_UVC")
    public Number getC_TOTAL_TIME_UVC() {
        return C_TOTAL_TIME_UVC;
    }

    /**
     * C総UVC時間
     *
     * @param _TotalCTimeUVC 分単位
     */
    public void setC_TOTAL_TIME_UVC(Number _TotalCTimeUVC) {
        this.C_TOTAL_TIME_UVC = _TotalCTimeUVC;
    }

    /**
     * C総除菌回数
     *
     * @return 回数
     */
    @DynamoDBAttribute(attributeName = "C_TOTAL_NUM_CLEAN")
    public Number getC_TOTAL_NUM_CLEAN() {
        // Counts and times are held as Number and stay null until set, so a caller calling
        // intValue() on an unset field gets a NullPointerException.
        return C_TOTAL_NUM_CLEAN;
    }

    /**
     * C総除菌回数
     *
     * @param _TotalCNumClean 回数
     */
    public void setC_TOTAL_NUM_CLEAN(Number _TotalCNumClean) {
        this.C_TOTAL_NUM_CLEAN = _TotalCNumClean;
    }

    /**
     * C総UVC回数
     *
     * @return 回数
     */
    @DynamoDBAttribute(attributeName = "C_TOTAL_NUM_UVC")
    public Number getC_TOTAL_NUM_UVC() {
        return C_TOTAL_NUM_UVC;
    }

    /**
     * C総UVC回数
     *
     * @param _TotalCNumUVC 回数
     */
    public void setC_TOTAL_NUM_UVC(Number _TotalCNumUVC) {
        this.C_TOTAL_NUM_UVC = _TotalCNumUVC;
    }

    /**
     * C型製品SLAVE登録後の除菌時間
     *
     * @return SLAVE登録後の除菌時間（分単位）
     */
    @DynamoDBAttribute(attributeName = "C_TIME_CLEAN")
    public Number getC_TIME_CLEAN() {
        // All time fields are taken to be in minutes. This class stores what it is given and
        // neither converts nor range-checks it.
        return C_TIME_CLEAN;
    }

    /**
     * C型製品SLAVE登録後の除菌時間
     *
     * @param _UseTimeSlaveClean 分単位
     */
    public void setC_TIME_CLEAN(Number _UseTimeSlaveClean) {
        this.C_TIME_CLEAN = _UseTimeSlaveClean;
    }

    /**
     * C型製品SLAVE登録後の除菌回数
     *
     * @return 回数
     */
    @DynamoDBAttribute(attributeName = "C_NUM_CLEAN")
    public Number getC_NUM_CLEAN() {
        return C_NUM_CLEAN;
    }

    /**
     * C型製品SLAVE登録後の除菌回数
     *
     * @param _CUseNumClean 回数
     */
    public void setC_NUM_CLEAN(Number _CUseNumClean) {
        this.C_NUM_CLEAN = _CUseNumClean;
    }

    /**
     * C型製品SLAVE登録後のUV-C時間
     *
     * @return SLAVE登録後のUV-C時間（分単位）
     */
    @DynamoDBAttribute(attributeName = "C_TIME_UVC")
    public Number getC_TIME_UVC() {
        return C_TIME_UVC;
    }

    /**
     * C型製品SLAVE登録後のUV-C時間
     *
     * @param _UseTimeSlaveUVC 分単位
     */
    public void setC_TIME_UVC(Number _UseTimeSlaveUVC) {
        this.C_TIME_UVC = _UseTimeSlaveUVC;
    }

    /**
     * C型製品SLAVE登録後のUV-C回数
     *
     * @return 回数
     */
    @DynamoDBAttribute(attributeName = "C_NUM_UVC")
    public Number getC_NUM_UVC() {
        return C_NUM_UVC;
    }

    /**
     * C型製品SLAVE登録後のUV-C回数
     *
     * @param _CUseNumUVC 回数
     */
    public void setC_NUM_UVC(Number _CUseNumUVC) {
        this.C_NUM_UVC = _CUseNumUVC;
    }

}
