package com.valvotra.dynamodbObject;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.Set;

/**
 *　データ管理用DO
 *　紐付き時のデータを格納する
 *　primarykey：VALVOTRA_UDID_C,UPDATE_TIME
 */
@DynamoDBTable(tableName = "DATA_CONTAINER")
public class DataContainerDO {

    //Cプロダクト UDID
    private String VALVOTRA_UDID_C;

    //SLAVEアプリ登録時間（※データ更新時間）
    private String UPDATE_TIME;

    //Sプロダクト UDID
    private String VALVOTRA_UDID_S;

    //C本体 除菌運転開始時間
    private String C_CLEAN_ON_TIME;

    //除菌運転終了時間
    private String C_CLEAN_OFF_TIME;

    //除菌時設定時間
    private String CLEAN_TIME_SET;

    //UVC運転開始時間
    private String C_UV_ON_TIME;

    //UVC運転停止時間
    private String C_UV_OFF_TIME;

    //異常ステータス検知
    private boolean OPERATION_ERR;

    //エラーコード履歴
    private Set<Number> ERR_CODE;

    /**
     * プライマリキー（ハッシュキー）　Cプロダクト UDID
     *
     * @return　Cプロダクト UDID
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_C")
    @DynamoDBHashKey(attributeName = "VALVOTRA_UDID_C")
    public String getVALVOTRA_UDID_C() {
        // Hash key of DATA_CONTAINER. Together with UPDATE_TIME it forms the primary key, so every
        // item for one C product shares this value, and an item with a null key cannot be saved.
        return VALVOTRA_UDID_C;
    }

    /**
     * プライマリキー（ハッシュキー）　Cプロダクト UDID
     * セットする場合この関数を使う
     *
     * @param _VALVOTRA_UDID_C Cプロダクト UDID
     */
    public void setVALVOTRA_UDID_C(String _VALVOTRA_UDID_C) {
        this.VALVOTRA_UDID_C = _VALVOTRA_UDID_C;
    }

    /**
     * プライマリキー（レンジキー）　SLAVEアプリ登録時間(データ更新時間)
     *
     * @return　SLAVEアプリ登録時間
     */
    @DynamoDBAttribute(attributeName = "UPDATE_TIME")
    @DynamoDBRangeKey(attributeName = "UPDATE_TIME")
    public String getUPDATE_TIME() {
        // This range key is stored as a string, so items under one C UDID sort by character order
        // rather than by time. Times need one fixed-width format; for example "9" sorts after
        // "10". Saving with the same C UDID and UPDATE_TIME writes to the existing item instead of
        // adding one.
        return UPDATE_TIME;
    }

    /**
     * プライマリキー（レンジキー）　SLAVEアプリ登録時間(データ更新時間)
     * セットする場合この関数を使う
     *
     * @param _UPDATE_TIME SLAVEアプリ登録時間(データ更新時間)
     */
    public void setUPDATE_TIME(String _UPDATE_TIME) {
        this.UPDATE_TIME = _UPDATE_TIME;
    }

    /**
     * Sプロダクト UDID
     *
     * @return　Sプロダクト UDID
     */
    @DynamoDBAttribute(attributeName = "VALVOTRA_UDID_S")
    public String getVALVOTRA_UDID_S() {
        // This is a plain attribute, not a key or index, so finding containers by S product UDID
        // takes a scan.
        return VALVOTRA_UDID_S;
    }

    /**
     * Sプロダクト UDID
     * セットする場合この関数を使う
     *
     * @param _VALVOTRA_UDID_S Sプロダクト UDID
     */
    public void setVALVOTRA_UDID_S(String _VALVOTRA_UDID_S) {
        this.VALVOTRA_UDID_S = _VALVOTRA_UDID_S;
    }

    /**
     * C本体　除菌運転開始時間
     *
     * @return　C本体　除菌運転開始時間
     */
    @DynamoDBAttribute(attributeName = "C_CLEAN_ON_TIME")
    public String getC_CLEAN_ON_TIME() {
        return C_CLEAN_ON_TIME;
    }

    /**
     * C本体　除菌運転開始時間
     * セットする場合この関数を使う
     *
     * @param _C_CLEAN_ON_TIME C本体　除菌運転開始時間
     */
    public void setC_CLEAN_ON_TIME(String _C_CLEAN_ON_TIME) {
        this.C_CLEAN_ON_TIME = _C_CLEAN_ON_TIME;
    }

    /**
     * C本体　除菌運転終了時間
     *
     * @return　C本体　除菌運転終了時間
     */
    @DynamoDBAttribute(attributeName = "C_CLEAN_OFF_TIME")
    public String getC_CLEAN_OFF_TIME() {
        return C_CLEAN_OFF_TIME;
    }

    /**
     * C本体　除菌運転終了時間
     * セットする場合この関数を使う
     *
     * @param _C_CLEAN_OFF_TIME C本体　除菌運転終了時間
     */
    public void setC_CLEAN_OFF_TIME(String _C_CLEAN_OFF_TIME) {
        this.C_CLEAN_OFF_TIME = _C_CLEAN_OFF_TIME;
    }

    /**
     * 除菌時設定時間
     *
     * @return　除菌時設定時間
     */
    @DynamoDBAttribute(attributeName = "CLEAN_TIME_SET")
    public String getCLEAN_TIME_SET() {
        return CLEAN_TIME_SET;
    }

    /**
     * 除菌時設定時間
     * セットする場合この関数を使う
     *
     * @param _CLEAN_TIME_SET 除菌時設定時間
     */
    public void setCLEAN_TIME_SET(String _CLEAN_TIME_SET) {
        this.CLEAN_TIME_SET = _CLEAN_TIME_SET;
    }

    /**
     * UVC運転開始時間
     *
     * @return　UVC運転開始時間
     */
    @DynamoDBAttribute(attributeName = "C_UV_ON_TIME")
    public String getC_UV_ON_TIME() {
        return C_UV_ON_TIME;
    }

    /**
     * UVC運転開始時間
     * セットする場合この関数を使う
     *
     * @param _C_UV_ON_TIME UVC運転開始時間
     */
    public void setC_UV_ON_TIME(String _C_UV_ON_TIME) {
        this.C_UV_ON_TIME = _C_UV_ON_TIME;
    }

    /**
     * UVC運転停止時間
     *
     * @return　UVC運転停止時間
     */
    @DynamoDBAttribute(attributeName = "C_UV_OFF_TIME")
    public String getC_UV_OFF_TIME() {
        return C_UV_OFF_TIME;
    }

    /**
     * UVC運転停止時間
     * セットする場合この関数を使う
     *
     * @param _C_UV_OFF_TIME UVC運転停止時間
     */
    public void setC_UV_OFF_TIME(String _C_UV_OFF_TIME) {
        this.C_UV_OFF_TIME = _C_UV_OFF_TIME;
    }

    /**
     * 異常ステータス検知
     *
     * @return　異常ステータス検知
     */
    @DynamoDBAttribute(attributeName = "OPERATION_ERR")
    public boolean isOPERATION_ERR() {
        // The field is primitive, so an object whose flag was never set reads and saves as false.
        // "Not reported" cannot be told apart from "no error".
        return OPERATION_ERR;
    }

    /**
     * 異常ステータス検知
     * セットする場合この関数を使う
     *
     * @param _OPERATION_ERR 異常ステータス検知
     */
    public void setOPERATION_ERR(boolean _OPERATION_ERR) {
        this.OPERATION_ERR = _OPERATION_ERR;
    }

    /**
     * エラーコード
     *
     * @return　エラーコード履歴
     */
    @DynamoDBAttribute(attributeName = "ERR_CODE")
    public Set<Number> getERR_CODE() {
        // This maps to a DynamoDB number set: order and duplicates are not kept, and DynamoDB
        // rejects an empty set. The held reference is returned, so a caller that changes the set
        // changes this object.
        return ERR_CODE;
    }

    /**
     * エラーコード
     * セットする場合この関数を使う
     *
     * @param ERR_CODE エラーコード履歴
     */
    public void setERR_CODE(Set<Number> ERR_CODE) {
        // The given set itself is stored, not a copy, and null is accepted.
        this.ERR_CODE = ERR_CODE;
    }
}
