package com.renritor.model.document.data;

import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.impl.data.DefaultValueHandler;

/**
 * Map value handler: object nodes of a document.
 */
public class DBMapValueHandler extends DefaultValueHandler implements DBDValueHandlerComposite {

    public static final DBMapValueHandler INSTANCE = new DBMapValueHandler();
}
