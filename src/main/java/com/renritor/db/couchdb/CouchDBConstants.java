/*
 * Shared constants: the default CouchDB server port and the name of the document id attribute.
 */
package com.renritor.db.couchdb;

public class CouchDBConstants {
    public static final int DEFAULT_PORT_NUMBER = 5984;
    
    public final static String ATTR_ID = "_id";
}
