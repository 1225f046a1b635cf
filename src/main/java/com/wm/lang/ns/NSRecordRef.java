/*
 * Represents a record field that names another record node and forwards almost every field
 * operation to that record. getNSRecord resolves the name against the namespace the first time it
 * is needed and caches the result in target. The cached record may be a deep clone, or an empty
 * placeholder when no record is found. getAsData, getValues, setFromData and setValues write or
 * read the target name under KEY_NSR_REFERENCE, and each of them clears the inherited fields list.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.util.QName;
import com.wm.util.Values;

/**
* A record field that refers to another record node by name and
* delegates its field operations to that record.
*/
public class NSRecordRef extends NSRecord {
   /**
    * Shared by every instance. When this flag or instanceDeepClone is true, getNSRecord
    * deep-clones the record it finds, so the reference works on its own copy instead of the node
    * held by the namespace.
    */
   private static boolean alwaysDeepClone   = false;
   private        boolean instanceDeepClone = false;
   
   
   /**
   * The key used by the representational values (IData/Values).
   */
   public static final String KEY_REFERENCE_NAME        = "ref_name";
   /**
    * Serialized forms store the target name under this key. KEY_REFERENCE_NAME is written only by
    * getReportable.
    */
   public static final String KEY_NSR_REFERENCE        = "rec_ref";
   
   
   // the name of the record node referenced
   NSName targetName;
   
   // the target NSRecord (solid reference)
   NSRecord target;
   
   
   // the 'exists' flag
   boolean targetExists;

   
   
   // constructor (for deserialization)
   private NSRecordRef(Namespace ns, IData val) { super(ns, val); this.targetExists = true; }
   /**
    * Both deserialization constructors start with targetExists true; getNSRecord sets the real
    * value when it resolves the name.
    */
   private NSRecordRef(Namespace ns, Values val) { super(ns, val); this.targetExists = true; }
   
   // constructor (for parsing/creation)
   NSRecordRef(Namespace ns, String nspath, NSName refName, int dim) {
      // Type 4 is the value that NSRecordUtil.createField uses for a record reference.
      super(ns, TYPE, nspath, 4, dim);
      
      // Leaving target null makes the first getNSRecord call look refName up in the namespace.
      this.target      = null;
      this.targetName  = refName;
      this.targetExists = false;
   }
   
   // constructor (for instantiation)
   public NSRecordRef(Namespace ns, String nspath, NSRecord targetrec, int dim) {
      super(ns, TYPE, nspath, 4, dim);
      
      // The record is used as given, with no lookup and no clone. targetrec must be non-null
      // because its name is read here.
      this.target      = targetrec;
      this.targetName  = targetrec.getNSName();
      this.targetExists = true;
   }
   
   
   /**
    * The add, insert, remove and reorder methods all change the resolved target record, not a
    * field list of this reference.
    */
   public NSField addField(NSField delegate) { 
      return getNSRecord().addField(delegate);
   }
   
   public NSField addField(String name, int type, int dim) {
      return getNSRecord().addField(name, type, dim);
   }
   
   public NSField addField(String name, int type, int dim, String field_nsname) {
      return getNSRecord().addField(name, type, dim, field_nsname);
   }
   
   public static NSRecordRef createRecordRef(Namespace ns, IData data) {
      if(ns == null || data == null) return null;
      return new NSRecordRef(ns, data);
   }
   
   public static NSRecordRef createRecordRef(Namespace ns, Values values) {
      if(ns == null || values == null) return null;
      return new NSRecordRef(ns, values);
   }
   
   public NSField findFromPath(String path) {
      return getNSRecord().findFromPath(path);
   }
   
   public IData getAsData() {
      // The inherited field list is cleared first. In the output, only the name stored under
      // KEY_NSR_REFERENCE identifies the target.
      super.fields = null; // clear the cached field list before serializing
      IData data = super.getAsData();
      
      // fill in the name
      IDataCursor pipeCursor = data.getCursor();
      pipeCursor.insertAfter(KEY_NSR_REFERENCE, targetName);
      pipeCursor.destroy();
      
      return data;
   }

   public ContentType getContentType() {
      return getNSRecord().getContentType();
   }
   
   public EventDescription getEventDescription() {
      return getNSRecord().getEventDescription();
   }
   
   public NSField getField(int i) {
      return getNSRecord().getField(i);
   }
   
   public NSField getField(String name, int type, int dim) {
      return getNSRecord().getField(name, type, dim);
   }
   
   public NSField getFieldByName(String name) {
      return getNSRecord().getFieldByName(name);
   }
   
   public int getFieldCount() {
      return getNSRecord().getFieldCount();
   }
   
   public NSField[] getFieldNodes() {
      return getNSRecord().getFieldNodes();
   }
   
   public NSField[] getFields() {
      return getNSRecord().getFields();
   }
   
   public NSField[] getFieldsByName(String name) {
      return getNSRecord().getFieldsByName(name);
   }
   
   /**
    * Resolution happens once: while target is non-null, later calls return it unchanged.
    */
   public NSRecord getNSRecord() {
      if(target == null) {
         Object obj = getNamespace().getNode(targetName);
         if(obj instanceof NSRecord) {
            targetExists = true;
            target = (NSRecord)obj;
            // When cloning is on, the clone replaces the namespace node, so edits through this
            // reference stay on the copy.
            if(alwaysDeepClone || instanceDeepClone) target = (NSRecord)target.deepClone();
         } else {
            // the referenced record is missing, so use an empty placeholder
            targetExists = false;
            // The placeholder takes the full target name, or "" when no name is set. It has no
            // fields, so delegated reads such as getFieldCount return 0 on it.
            String lastname = (targetName != null ? targetName.toString() : "");
            target = new NSRecord(getNamespace(), lastname, 0);
         }
         // In both branches the resolved record's parent becomes this reference.
         target.setParent(this);
      }
      return target;
   }
   
   public Values getReportable() {
      Values reportableData = getValues();
      // Requires targetName to be non-null. The field list is read through the target, which
      // resolves it if needed.
      reportableData.put(KEY_REFERENCE_NAME, targetName.getNodeName().toString());
      reportableData.put("rec_fields", getFieldNodes());
      return reportableData;
   }
   
   public QName getSchemaTypeName() {
      return getNSRecord().getSchemaTypeName();
   }
   
   public String[] getStringOptions() {
      return getNSRecord().getStringOptions();
   }
   
   public NSName getTargetName() {
      return targetName;
   }
   
   public IData[] getValueOptions() {
      return getNSRecord().getValueOptions();
   }
   
   public Values getValues() {
      super.fields = null; // clear the cached field list before serializing
      // The reference name is merged into the inherited values under KEY_NSR_REFERENCE.
      Object[][] setf = { { KEY_NSR_REFERENCE, targetName } };
      return super.getValues().copyFrom(new Values(setf));
   }

   public NSField insertFieldAt(NSField field, int index) {
      return getNSRecord().insertFieldAt(field, index);
   }
   
   public boolean isPublishable() {
      return getNSRecord().isPublishable();
   }
   
   /**
    * The deep clone is wrapped in a fresh record so that the record's own recursion check can walk
    * the reference as an ordinary field.
    */
   public boolean isRecursive() {
     // deep clone this reference and check it inside a wrapper record
     NSField nsf = deepClone();
     NSRecord nsr = new NSRecord(ns);
     nsr.addField(nsf);
     return nsr.isRecursive();
   }
   
   public void mergePath(String path, Namespace clientNs) {
     getNSRecord().mergePath(path, clientNs);
   }
   
   public void mergeRecord(NSRecord record) {
      getNSRecord().mergeRecord(record);
   }
   
   public void orderField(NSField field, int after) {
      getNSRecord().orderField(field, after);
   }
   
   public void removeAllFields() {
     getNSRecord().removeAllFields();
   }
   
   public void removeField(NSField field) {
      getNSRecord().removeField(field);
   }
   
   public void reorderField(NSField field, int newIndex) {
      getNSRecord().reorderField(field, newIndex);
   }
   
   public static void setAlwaysDeepClone(boolean doDeepClone) {
      alwaysDeepClone = doDeepClone;
   }
   
   public void setDeepClone(boolean doDeepClone) {
      instanceDeepClone = doDeepClone;
   }
   
   public void setFromData(IData data) {
      super.setFromData(data);
      IDataCursor pipeCursor = data.getCursor();
      try {
         Object refName = IDataUtil.get(pipeCursor, KEY_NSR_REFERENCE);
         if(refName instanceof NSName) {
            this.targetName = (NSName)refName;
         } else {
            // A non-NSName value is read as a string and parsed. If this throws, the trace is
            // printed and the old targetName is kept.
            this.targetName = NSName.create(IDataUtil.getString(pipeCursor, KEY_NSR_REFERENCE));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      pipeCursor.destroy();
      super.fields = null;
   }
   
   /**
    * The schema type name always comes from the target through getSchemaTypeName, so this setter
    * has no effect.
    */
   public void setSchemaTypeName(QName schemaTypeName) {
      return;
   }
   
   public void setTargetName(NSName targetName) {
      this.targetName = targetName;
   }
   
   public void setValueOptions(IData[] options) {
      getNSRecord().setValueOptions(options);
   }

   public void setValues(Values values) {
      super.setValues(values);
      try {
         // If getString or NSName.create throws, targetName keeps its old value.
         this.targetName = NSName.create(values.getString(KEY_NSR_REFERENCE));
      } catch (Exception e) {
         e.printStackTrace();
      }
      super.fields = null;
   }
   
   public boolean targetExists() {
      return targetExists;
   }
   
   public String toString() {
      return new StringBuffer().append("ref")
                               .append(": name=").append(targetName)
                               .toString();
   }
   
   /**
    * Transformation is not applied to a reference; NSRecordUtil.transform sets eventDescription
    * directly instead.
    */
   public void transform(EventDescription description) {
      return;
   }
   
   public void validateContent(String value, Object content) {
      getNSRecord().validateContent(value, content);
   }
   
}
