package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.lang.schema.ContentType;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * A field of a record: a name, a field type (1 string, 2 record, 3 object,
 * 4 record reference) and dimensions 0 to 2. Its values add the keys
 * "field_name", "field_type", "field_dim" and "field_options".
 */
public class NSField extends NSNode {
   private String name;
   private int type;
   private int dim;
   private NSRecord parent;
   private ContentType contentType;
   private QName schemaTypeName;
   private String[] stringOptions;
   private IData[] valueOptions;

   public NSField(Namespace ns, NSType nodeType, String name, int type, int dim) {
      super(ns, null, null, nodeType);
      this.name = name;
      this.type = type;
      this.dim = dim;
   }

   protected NSField(Namespace ns, Values values) {
      super(ns, values);
   }

   protected NSField(Namespace ns, IData data) {
      super(ns, data);
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getType() {
      return type;
   }

   public int getDimensions() {
      return dim;
   }

   public void setDimensions(int dim) {
      this.dim = dim;
   }

   /** The record that holds this field, or null. */
   public NSRecord getParentRecord() {
      return parent;
   }

   public void setParent(NSRecord parent) {
      this.parent = parent;
   }

   public ContentType getContentType() {
      return contentType;
   }

   /** Checks the value against the content type, where the field has one. */
   public void validateContent(String value, Object content) {
      if (contentType != null)
         contentType.validate(value, content);
   }

   public QName getSchemaTypeName() {
      return schemaTypeName;
   }

   public void setSchemaTypeName(QName schemaTypeName) {
      this.schemaTypeName = schemaTypeName;
   }

   /** The values a string field may take, or null. */
   public String[] getStringOptions() {
      return stringOptions;
   }

   public IData[] getValueOptions() {
      return valueOptions;
   }

   public void setValueOptions(IData[] options) {
      valueOptions = options;
   }

   protected void write(Values v) {
      super.write(v);
      v.put("field_name", name);
      v.put("field_type", Integer.valueOf(type));
      v.put("field_dim", Integer.valueOf(dim));
      v.put("field_options", stringOptions);
   }

   protected void read(Values v) {
      super.read(v);
      name = v.getString("field_name");
      Object t = v.get("field_type");
      if (t != null)
         type = ((Integer) t).intValue();
      Object d = v.get("field_dim");
      if (d != null)
         dim = ((Integer) d).intValue();
      stringOptions = (String[]) v.get("field_options");
   }

   /** A copy that also copies the option arrays. */
   public Object clone() {
      NSField f = (NSField) super.clone();
      if (stringOptions != null)
         f.stringOptions = (String[]) stringOptions.clone();
      if (valueOptions != null)
         f.valueOptions = (IData[]) valueOptions.clone();
      return f;
   }

   /** A copy that shares the option arrays. */
   public Object fastClone() {
      return super.clone();
   }

   /** A copy that also copies what the field holds; for a plain field, its clone. */
   public NSField deepClone() {
      return (NSField) clone();
   }
}
