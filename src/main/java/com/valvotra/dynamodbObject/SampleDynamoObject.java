/*
 * Maps items of the DynamoDB table "Books" onto a bean for the DynamoDB mapper, which reads the
 * annotations on the getters and fills the fields through the matching setters. ISBN and Category
 * together form each item's primary key, while Author and Title serve as keys of secondary
 * indexes.
 */
package com.valvotra.dynamodbObject;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * DYNAMODBのデータ格納のために必要な　Database Object
 */
@DynamoDBTable(tableName = "Books")
public class SampleDynamoObject {
    private String _isbn;
    private String _category;
    private String _author;
    private String _title;


    /**
     * Hash key; loading or saving an item needs both this and the Category range key set.
     */
    @DynamoDBAttribute(attributeName = "ISBN")
    @DynamoDBHashKey(attributeName = "ISBN")
    public String getIsbn() {
        return _isbn;
    }

    public void setIsbn(String _isbn) {
        this._isbn = _isbn;
    }

    @DynamoDBAttribute(attributeName = "Category")
    @DynamoDBRangeKey(attributeName = "Category")
    public String getCategory() {
        return _category;
    }

    public void setCategory(String _category) {
        this._category = _category;
    }

    /**
     * Hash key of the global secondary index named "Author".
     */
    @DynamoDBIndexHashKey(attributeName = "Author", globalSecondaryIndexName = "Author")
    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String _author) {
        this._author = _author;
    }

    /**
     * Range key of the global secondary index named "Title".
     */
    @DynamoDBIndexRangeKey(attributeName = "Title", globalSecondaryIndexName = "Title")
    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

}
