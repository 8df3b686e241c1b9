package com.renritor.model.document;

import com.renritor.model.document.data.DBMapValue;

import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Conversions between a data source's native documents, their JSON text and plain maps.
 */
public interface DocumentDataManager<DS extends DBPDataSource, DOC> {

    DBSDataType getDocumentDataType(int typeId);

    void serializeDocument(DOC document, Writer writer);

    Map<String, Object> deserializeDocument(Reader reader);

    DBMapValue<DS> convertNativeDocumentToMap(DOC document);

    DOC convertMapToNativeDocument(DBMapValue<DS> map);
}
