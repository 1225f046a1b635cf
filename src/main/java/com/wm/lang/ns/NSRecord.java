package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A record: a field that holds an ordered list of fields. Its values add the
 * key "rec_fields" with the values of each field.
 */
public class NSRecord extends NSField {
   public static final NSType TYPE = NSType.create("record");

   /** The fields in order; null when there are none. */
   protected Vector fields;
   EventDescription eventDescription;

   public NSRecord(Namespace ns) {
      this(ns, null, 0);
   }

   public NSRecord(Namespace ns, String name, int dim) {
      this(ns, TYPE, name, 2, dim);
   }

   public NSRecord(Namespace ns, NSType nodeType, String name, int type, int dim) {
      super(ns, nodeType, name, type, dim);
   }

   public NSRecord(Namespace ns, Values values) {
      super(ns, values);
   }

   public NSRecord(Namespace ns, IData data) {
      super(ns, data);
   }

   /** Appends the field and makes this record its parent. */
   public NSField addField(NSField field) {
      if (fields == null)
         fields = new Vector();
      fields.addElement(field);
      field.setParent(this);
      return field;
   }

   public NSField addField(String name, int type, int dim) {
      return addField(name, type, dim, null);
   }

   /** Creates the field as NSRecordUtil.createField does and appends it; null for an unknown type. */
   public NSField addField(String name, int type, int dim, String fieldNsName) {
      NSField f = NSRecordUtil.createField(name, type, dim, ns, fieldNsName);
      return f == null ? null : addField(f);
   }

   /** Inserts the field at the index and makes this record its parent. */
   public NSField insertFieldAt(NSField field, int index) {
      if (fields == null)
         fields = new Vector();
      fields.insertElementAt(field, index);
      field.setParent(this);
      return field;
   }

   public void removeField(NSField field) {
      if (fields != null)
         fields.removeElement(field);
   }

   public void removeAllFields() {
      fields = null;
   }

   /** Moves the field to just after the index. */
   public void orderField(NSField field, int after) {
      fields.removeElement(field);
      fields.insertElementAt(field, Math.min(after + 1, fields.size()));
   }

   /** Moves the field to the index. */
   public void reorderField(NSField field, int newIndex) {
      fields.removeElement(field);
      fields.insertElementAt(field, Math.min(newIndex, fields.size()));
   }

   public int getFieldCount() {
      return fields == null ? 0 : fields.size();
   }

   public NSField getField(int i) {
      return (NSField) fields.elementAt(i);
   }

   /** The first field with the name, type and dimensions, or null. */
   public NSField getField(String name, int type, int dim) {
      NSField[] f = getFieldsByName(name);
      for (int i = 0; i < f.length; i++)
         if (f[i].getType() == type && f[i].getDimensions() == dim)
            return f[i];
      return null;
   }

   /** The first field with the name, or null. */
   public NSField getFieldByName(String name) {
      NSField[] f = getFieldsByName(name);
      return f.length == 0 ? null : f[0];
   }

   public NSField[] getFieldsByName(String name) {
      Vector v = new Vector();
      for (int i = 0; i < getFieldCount(); i++) {
         String n = getField(i).getName();
         if (n == null ? name == null : n.equals(name))
            v.addElement(getField(i));
      }
      NSField[] f = new NSField[v.size()];
      v.copyInto(f);
      return f;
   }

   public NSField[] getFieldNodes() {
      NSField[] f = new NSField[getFieldCount()];
      if (fields != null)
         fields.copyInto(f);
      return f;
   }

   public NSField[] getFields() {
      return getFieldNodes();
   }

   /** The field at a path of field names joined by '/', or null. */
   public NSField findFromPath(String path) {
      NSField f = this;
      for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens();) {
         if (!(f instanceof NSRecord))
            return null;
         f = ((NSRecord) f).getFieldByName(st.nextToken());
      }
      return f;
   }

   /**
    * Adds the fields of a path of names joined by '/' that are missing: records
    * on the way, a string field at the end.
    */
   public void mergePath(String path, Namespace clientNs) {
      NSRecord r = this;
      for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens();) {
         String n = st.nextToken();
         boolean last = !st.hasMoreTokens();
         NSField f = r.getFieldByName(n);
         if (f == null)
            f = r.addField(NSRecordUtil.createField(n, last ? 1 : 2, 0, clientNs, null));
         if (!(f instanceof NSRecord))
            return;
         r = (NSRecord) f;
      }
   }

   /** Merges the fields of the record into this one. */
   public void mergeRecord(NSRecord record) {
      NSRecordUtil.mergeRecord(record, this);
   }

   public boolean isIdenticalTo(NSRecord record) {
      return this == record;
   }

   /** True when a record holds itself, directly or through fields and references. */
   public boolean isRecursive() {
      return isRecursive(this, new Vector());
   }

   /** A reference counts as its target's name, since each resolution may give a new copy. */
   private static boolean isRecursive(NSRecord r, Vector path) {
      Object key = r instanceof NSRecordRef ? (Object) ((NSRecordRef) r).getTargetName() : r;
      if (path.contains(key))
         return true;
      path.addElement(key);
      if (r instanceof NSRecordRef)
         r = ((NSRecordRef) r).getNSRecord();
      NSField[] f = r.getFieldNodes();
      for (int i = 0; i < f.length; i++)
         if (f[i] instanceof NSRecord && isRecursive((NSRecord) f[i], path))
            return true;
      path.removeElement(key);
      return false;
   }

   public EventDescription getEventDescription() {
      return eventDescription;
   }

   /** A record that describes an event can be published. */
   public boolean isPublishable() {
      return eventDescription != null;
   }

   public void transform(EventDescription description) {
      eventDescription = description;
   }

   /** A copy with its own field list, holding the same fields. */
   public Object clone() {
      NSRecord r = (NSRecord) super.clone();
      if (fields != null)
         r.fields = (Vector) fields.clone();
      return r;
   }

   /** A copy that follows and copies all fields and referenced records. */
   public NSField deepClone() {
      return NSRecordUtil.deepClone(this);
   }

   protected void write(Values v) {
      super.write(v);
      if (fields != null) {
         Values[] f = new Values[fields.size()];
         for (int i = 0; i < f.length; i++)
            f[i] = getField(i).getValues();
         v.put("rec_fields", f);
      }
   }

   protected void read(Values v) {
      super.read(v);
      fields = null;
      Object[] f = (Object[]) v.get("rec_fields");
      for (int i = 0; f != null && i < f.length; i++) {
         Values fv = Values.use((IData) f[i]);
         Integer t = (Integer) fv.get("field_type");
         int type = t == null ? 1 : t.intValue();
         addField(type == 4 ? NSRecordRef.createRecordRef(ns, fv) : type == 2 ? new NSRecord(ns, fv) : new NSField(ns, fv));
      }
   }
}
