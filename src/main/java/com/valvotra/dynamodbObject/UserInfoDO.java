package com.valvotra.dynamodbObject;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * ユーザー情報DynamoDBテーブル用のDO
 * primarykey：USER_ID
 */
@DynamoDBTable(tableName = "USER_INFO")
public class UserInfoDO {

    //ユーザーユニークID（ハッシュキー）
    private String USER_ID;

    //Sプロダクト ユーザーユニークID
    private String VALVOTRA_UDID_S;

    //Compoundトランザクション-キー 登録時間S
    private String REGIST_TIME_S;

    //Cプロダクト ユーザーユニークID
    private String VALVOTRA_UDID_C;

    //Compoundトランザクション-キー 登録時間C
    private String REGIST_TIME_C;

    //旧バージョンのユーザの為のフラグ（旧バージョンならtrue）
    private boolean USE_OLD_FLAG_C;

    /**
     * ユーザーユニークID
     *
     * @return ユーザーユニークID
     */
    @DynamoDBAttribute(attributeName = "USER_ID")
    @DynamoDBHashKey(attributeName = "USER_ID")
    public String getUSER_ID() {
        // Sole key of USER_INFO, so each user has one item, and saving again with the same ID
        // writes to that same item.
        return USER_ID;
    }

    /**
     * ユーザーユニークID
     * セッターを使う場合
     *
     * @param _UUDID ユーザーユニークID
     */
    public void setUSER_ID(String _UUDID) {
        this.USER_ID = _UUDID;
    }

    /**
     * Sプロダクト ユーザーユニークID
     *
     * @return Sプロダクト ユーザーユニークID
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_S")
    public String getVALVOTRA_UDID_S() {
        // The UDIDs and registration times are plain attributes, not keys or indexes. USER_INFO
        // can only be read by USER_ID; finding a user by any of them takes a scan.
        return VALVOTRA_UDID_S;
    }

    /**
     * Sプロダクト ユーザーユニークID
     * セッターを使う場合
     *
     * @param _SProductID Sプロダクト ユーザーユニークID
     */
    public void setVALVOTRA_UDID_S(String _SProductID) {
        this.VALVOTRA_UDID_S = _SProductID;
    }

    /**
     * Compoundトランザクション-キー　登録時間　S
     *
     * @return Compoundトランザクション-キー　登録時間　S
     */
    @DynamoDBAttribute(attributeName = "REGIST_TIME_S")
    public String getREGIST_TIME_S() {
        return REGIST_TIME_S;
    }

    /**
     * Compoundトランザクション-キー　登録時間　S
     * セッターを使う場合
     *
     * @param _RegistTimeS Compoundトランザクション-キー　登録時間　S
     */
    public void setREGIST_TIME_S(String _RegistTimeS) {
        this.REGIST_TIME_S = _RegistTimeS;
    }

    /**
     * Cプロダクト ユーザーユニークID
     *
     * @return Cプロダクト ユーザーユニークID
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_C")
    public String getVALVOTRA_UDID_C() {
        // Nothing here requires both products; either UDID stays null until it is set.
        return VALVOTRA_UDID_C;
    }

    /**
     * Cプロダクト ユーザーユニークID
     * セッターを使う場合
     *
     * @param _CIndetifier Cプロダクト ユーザーユニークID
     */
    public void setVALVOTRA_UDID_C(String _CIndetifier) {
        this.VALVOTRA_UDID_C = _CIndetifier;
    }

    /**
     * Compoundトランザクション-キー　登録時間　C
     *
     * @return Compoundトランザクション-キー　登録時間　C
     */
    @DynamoDBAttribute(attributeName = "REGIST_TIME_C")
    public String getREGIST_TIME_C() {
        return REGIST_TIME_C;
    }

    /**
     * Compoundトランザクション-キー　登録時間　C
     * セッターを使う場合
     *
     * @param _RegistTimeC Compoundトランザクション-キー　登録時間　C
     */
    public void setREGIST_TIME_C(String _RegistTimeC) {
        this.REGIST_TIME_C = _RegistTimeC;
    }

    /**
     * 旧バージョンのユーザの為のフラグ
     *
     * @return 旧バージョンのユーザーならtrue
     */
    @DynamoDBAttribute(attributeName = "USE_OLD_FLAG_C")
    public boolean getUSE_OLD_FLAG_C() {
        // The field is primitive, so a user whose flag was never set reads as false, meaning not
        // an old-version user. The mapper accepts a get prefix for a boolean getter, as it does
        // is.
        return USE_OLD_FLAG_C;
    }

    /**
     * 旧バージョンのユーザの為のフラグ
     * セッターを使う場合
     *
     * @param _OldFalg Bool
     */
    public void setUSE_OLD_FLAG_C(boolean _OldFalg) {
        this.USE_OLD_FLAG_C = _OldFalg;
    }
}
