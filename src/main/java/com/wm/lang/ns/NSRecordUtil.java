package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.List;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;

/**
* Utility class for processing NSRecord.
*/
public class NSRecordUtil {
   /**
    * A reference name may be on the follow stack at most this many times. For stack [A], A is
    * followed again (count 1 < 2); for stack [A, A], it is not (count 2).
    */
   private static final int RECURSIVE_COUNT = 2;

   
   private static boolean checkRecursive(List stack, NSName name) {
      if( !stack.contains(name) )
         return true;
         
      int count = 0;
      int nbElements = stack.size();
      for(int i=0; i<nbElements; i++) {
         // Counted by identity. Equal but distinct NSName objects are not counted, so they never
         // stop the descent.
         if(stack.elementAt(i) == name) 
            count ++;
      }
      return (count < RECURSIVE_COUNT);
   }


   /**
    * Creates a field using the specified information.  The <code>nsname</code>
    * parameter is used only when a record reference (type 4) is being created.
    * If no namespace or no <code>nsname</code> is given for a record reference,
    * a plain record is created instead.
    *
    * @param      name    the name of the field (<code>null</code> for anonymous field).
    * @param      type    the field type (see <code>NSField</code>).
    * @param      dim     the dimensionality of the field.
    * @param      ns      the namespace.
    * @param      nsname  the fully qualifed name of the object to be referenced if
    *                     <code>type</code> is a record reference.
    * @return     the new field, or <code>null</code> if the type is unknown.
    */
   public static NSField createField(String name, int type, int dim, Namespace ns, String nsname) {
      NSField field = null;

      // create based on type value
      switch(type) {
         case 1:
            // Types 1 and 3 both become a plain NSField that keeps the given type.
            field = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE, name, type, dim);
            break;

         // Without ns or nsname, control falls into case 2 and a plain record is built.
         case 4:
            // without a namespace and a target name, fall through to a plain record
            if( ns != null && nsname != null ) {
               // A node found under nsname must be an NSRecord, or the cast throws.
               NSRecord dr = (NSRecord)ns.getNode(NSName.create(nsname));
               if(dr != null) {
                  // Deep cloned so the new field never shares the namespace record.
                  NSRecord clonedRecord = (NSRecord)dr.deepClone();
                  field = new NSRecordRef(ns, name, clonedRecord, dim);

               } else field = new NSRecordRef(ns, name, NSName.create(nsname), dim);
               
               break;
            }

         case 2:
            field = new NSRecord(ns);
            field.setName(name);
            field.setDimensions(dim);
            break;

         case 3:
            field = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE, name, type, dim);
            break;

         // Unknown types give null.
         default:
            field = null;
      }

      return field;
   }


   /**
    * Creates a field that describes a particular Java object.
    * Tables, <code>IDataCodable</code> and <code>IDataPortable</code> samples
    * are first converted to their <code>IData</code> form; record samples are
    * described recursively from their first (or only) document.
    *
    * @param      ns       the namespace for the new field (may be <code>null</code>).
    * @param      sample   a sample of the data object.
    * @param      name     the name to use for the field (may be <code>null</code>).
    * @return     the new field, or <code>null</code> if <code>sample</code> is <code>null</code>.
    */
   public static NSField createFromSample(Namespace ns, Object sample, String name) {
      // Checked in this order, so an object that is both IData and IDataCodable stays as is, and a
      // Table is converted before anything else.
      if(sample == null) return null;
      
         /*
          * COERCE TO SUPPORTED TYPES
          */

         // TABLE ->
         if(sample instanceof Table)
            sample = ((Table)sample).getItems();

            
         // IDataCodable -> IData
         else if (!(sample instanceof IData) && sample instanceof IDataCodable)
            sample = ((IDataCodable)sample).getIData();

         // IDataCodable[] -> IData[]
         else if (!(sample instanceof IData[]) && sample instanceof IDataCodable[])
         {
            // A null element throws when getIData is called on it.
            IDataCodable[] idca = (IDataCodable[]) sample;
            IData[]        ida  = new IData[idca.length];
            for (int i = 0; i < idca.length; ++i)
               ida[i] = idca[i].getIData();
               
            sample = ida;
         }

         // IDataPortable -> IData
         else if (!(sample instanceof IData) && sample instanceof IDataPortable)
            sample = ((IDataPortable)sample).getAsData();

         // IDataPortable[] -> IData[]
         else if (!(sample instanceof IData[]) && sample instanceof IDataPortable[])
         {
            IDataPortable[] idca = (IDataPortable[]) sample;
            IData[]        ida  = new IData[idca.length];
            for (int i = 0; i < idca.length; ++i)
               ida[i] = idca[i].getAsData();
               
            sample = ida;
         }


      /*
       * SOLVE FOR TYPE AND DIMENSION
       */
      int type = typeFromSample(sample);
      // Computed after conversion. IData[][] types as 3, so a record here has dimension 0 or 1
      // only.
      int dim  = dimFromSample(sample);

      /*
       * BUILD FIELD, GOING DOWN RECURSIVELY AS NEEDED
       */
      if( type == 2 ) {
         NSRecord record = new NSRecord(ns, name, dim);

         /*
          * HANDLE IData SAMPLE
          */

         IData values = null;
         if(dim == 1) {
            IData[] docs = (IData[])sample;
            // Only the first document describes the fields. Keys that appear only in later
            // documents are not seen.
            if(docs.length == 0) return record; // empty array -> record without fields
            values = docs[0];
         }
         else values = (IData)sample;

         /*
          * RECURSE
          */
         IDataCursor iterator = values.getCursor();
         NSField fm = null;
         while( iterator.next() ) {
            // Nested fields are built without a namespace and named after their keys. A null value
            // gives no field.
            fm = createFromSample(iterator.getValue(), iterator.getKey());
            if( fm != null )
               record.addField(fm);
         }
         return record;

      } else
         return new NSField(null, NSNode.NODE_UNKNOWN_TYPE, name, type, dim);
   }


   /**
    * Creates an unnamed field that describes a particular Java object.
    *
    * <P>This method is functionally equivalant to calling
    * <code>createFromSample(null, sample, null)</code>
    *
    * @param      sample   a sample of the data object.
    */
   public static NSField createFromSample(Object sample) {
      return createFromSample(null, sample, null);
   }


   /**
    * Creates a field that describes a particular Java object.
    *
    * <P>This method is functionally equivalant to calling
    * <code>createFromSample(null, sample, name)</code>
    *
    * @param      sample   a sample of the data object.
    * @param      name     the name to use for the field (may be <code>null</code>).
    */
   public static NSField createFromSample(Object sample, String name) {
      return createFromSample(null, sample, name);
   }

   
   
   /**
   * Return a deep clone of the specified record that will fully
   * follow and clone all referenced record objects.
   *
   * @param      source - the source record
   * @return     NSRecord
   */
   public static NSRecord deepClone(NSRecord source) {
      List stack = new List();
      // A fresh follow stack per call.
      return deepClone(source, stack, false);
   }
   
   private static NSRecord deepClone(NSRecord source, List stack, boolean cloneSignature) {
      if(source == null) return null;
      
      
      // if its a record reference
      if(source instanceof NSRecordRef) {
         NSRecordRef sourceRef = (NSRecordRef)source;
         
         // clone the reference itself, then follow its target
         NSRecordRef clone = (NSRecordRef)sourceRef.clone();
         
         // get the reference
         NSName rName = sourceRef.getTargetName();
         
         // follow the target unless it already repeats too often on the stack
         if(checkRecursive(stack, rName)) {
            stack.addElement(rName); // insert it
            // Follows the cached target field, not getNSRecord. An unresolved reference gets a
            // null target, which the clone resolves later from its namespace.
            clone.target = deepClone(sourceRef.target, stack, cloneSignature);
            if(clone.target != null)
               clone.target.setParent(clone);
            // Popped after the subtree is done, so sibling branches may follow the same name
            // again.
            stack.removeElement(rName); // remove it
         }
         
         
         // mark the clone as deep, so it doesn't do it again
         clone.setDeepClone(true);
         
         // return the shiny new clone
         return clone;
         
      }
   
      
      // create the clone
      NSRecord target = (NSRecord)source.clone();
      
      // get the field list
      int ct = source.getFieldCount();
      // With no fields, the plain clone is returned unchanged.
      if(ct == 0) return target;
      
      // clear
      target.removeAllFields();
      
      // deep clone each field
      for(int i=0; i<ct; i++) {
         NSField field = source.getField(i);
         if(field instanceof NSRecord) {
            NSRecord fieldClone = deepClone((NSRecord)field, stack, cloneSignature);
            target.addField(fieldClone);
            
         } else if (cloneSignature) {
            // cloneSignature chooses a full clone over fastClone for non-record fields.
            target.addField((NSField)field.clone());
            
         } else target.addField((NSField)field.fastClone());
      }
      
      return target;
   }


   /**
   * Return a deep clone of the specified record that will fully
   * follow and clone all referenced record objects.
   *
   * @param      source - the source record
   * @param      cloneSignature - fully clone non-record fields instead of fast cloning them
   * @return     NSRecord
   */
   public static NSRecord deepClone(NSRecord source, boolean cloneSignature) {
      List stack = new List();
      return deepClone(source, stack, cloneSignature);
   }


   /**
    * Determines the dimensionality of a Java sample.
    *
    * <pre>
    * Array of        --->     IS
    * Scalar             Dimensionality Of
    * _______________    _________________
    *                              0
    * Object[][]                   2
    * Object[]                     1
    * Table                        1
    * </pre>
    *
    * @param      sample   the sample to type
    * @return     the dimension
    */
   public static int dimFromSample(Object sample) {
      // Object[][] must be tested first, because a two-dimensional array is also an Object[].
      return
         (sample instanceof Object[][]          ) ? 2  :   // ARRAY (type doesn't matter)
         (sample instanceof Object[    ]        ) ? 1  :   // ARRAY (field or record? must coerce more)
         (sample instanceof Table               ) ? 1  :   // ()
         0;
   }
   
   /**
   * Return a deep clone of the specified record that follows
   * referenced records without recursion tracking.
   *
   * @param      source - the source record
   * @return     NSRecord
   */
   public static NSRecord fastDeepClone(NSRecord source) {
      // Without a follow stack, a chain of cached targets that leads back to itself recurses until
      // the stack overflows. Non-record fields always get a full clone.
      if(source == null) return null;
      
      // if its a record reference
      if(source instanceof NSRecordRef) {
         NSRecordRef sourceRef = (NSRecordRef)source;
         
         // clone the reference itself, then follow its target
         NSRecordRef clone = (NSRecordRef)sourceRef.clone();
         
         // Uses the clone's target, which is still the one copied from the source. A null target
         // stays null.
         clone.target = fastDeepClone(clone.target);
         if(clone.target != null)
            clone.target.setParent(clone);
         
         // mark the clone as deep, so it doesn't do it again
         clone.setDeepClone(true);
         
         // return the shiny new clone
         return clone;
         
      }
   
      
      // create the clone
      NSRecord target = (NSRecord)source.clone();
      
      // get the field list
      int ct = source.getFieldCount();
      if(ct == 0) return target;
      
      // clear
      target.removeAllFields();
      
      // deep clone each field
      for(int i=0; i<ct; i++) {
         NSField field = source.getField(i);
         if(field instanceof NSRecord) {
            NSRecord fieldClone = fastDeepClone((NSRecord)field);
            target.addField(fieldClone);
            
         } else  target.addField((NSField)field.clone());
      }
      
      return target;
   }  
   
   
   /**
    * Returns <code>true</code> if any of the <code>NSNode</code> object's ancestors are
    * instances of <code>NSRecordRef</code>.
    *
    * @return     true if there is a reference ancestor
    */
   public static boolean isRecordRefAncester(NSField source) {
      // A null field gives false. The search starts at the parent, so the field itself is never
      // checked.
      if(source == null)
         return false;
         
      // browse up the field tree to find any record reference ancestor
      NSRecord nsr = source.getParentRecord();
      while(nsr != null) {
         if(nsr instanceof NSRecordRef)
            return true;
         nsr = nsr.getParentRecord();
      }
      
      return false;
   }
   
   
   /**
   * Merge two arbitrary records
   *
   * @param      source - the source record
   * @param      target - the target record (this is modified)
   */
   public static void merge(NSRecord source, NSRecord target) {
      merge(source, target, true);
      
   }
   
   
   /**
   * Merge two arbitrary records
   *
   * @param      source - the source record
   * @param      target - the target record (this is modified)
   * @param      doUpgrade - replace matching target fields with the source fields
   */
   public static void merge(NSRecord source, NSRecord target, boolean doUpgrade) {
      // A null source or target, or a source with no fields, leaves the target unchanged.
      if(target == null || source == null) return;
      
      // if there are no fields, its fine
      if(source.getFieldCount() < 1) return;

      // clone the source so matched fields can be removed without touching it
      NSRecord sourceClone = (NSRecord)source.clone();
      
      // get the target fields
      NSField fields[] = target.getFieldNodes();
      
      // scan for matching sources
      for(int i=0; i<fields.length; i++) {
         
         // find a field
         NSField matchSource = sourceClone.getFieldByName(fields[i].getName());
         
         // if there's a match
         if(matchSource != null) {
            
            // if its an update, we don't need to expand.. just copy
            if(doUpgrade) {
               // Removing and inserting at the same index keeps the replacement in the old
               // position.
               target.removeField(fields[i]);
               target.insertFieldAt(matchSource, i);
               
            } else {
            
               // if the underlying types match
               if( ( matchSource.getType() == fields[i].getType()           ) &&
                   ( matchSource.getDimensions() == fields[i].getDimensions() ) ) {
                  
                  // if its a record-ref, we can't get there from here
                  if( fields[i] instanceof NSRecordRef ) {
                     // we can't operator on record-ref
                  
                  // if its a nested record...
                  } else if( fields[i] instanceof NSRecord ) {
                     
                     // descend into records in the same way...
                     merge( (NSRecord)matchSource, (NSRecord)fields[i], doUpgrade );
                     
                  }
                  
               } else target.addField(matchSource);
            }
            
            // remove it from the clone of the source
            sourceClone.removeField(matchSource);
            
         }
      }
      
      // if there are no fields, leave now
      if(sourceClone.getFieldCount() < 1) return;
      
      // get the source clone fields
      fields = sourceClone.getFieldNodes();
      
      // add each (to the bottom)
      for(int i=0; i<fields.length; i++)
         target.addField(fields[i]);
   }
   
   
   /**
   * Merge a field into a record
   *
   * @param      field - the field to merge
   * @param      record - the target record (this is modified)
   */
   public static void mergeField(NSField field, NSRecord record)
   {
      mergeField(field, record, record);
   }


   /**
   * Merge a field into a record, stopping at the given record to avoid recursion
   *
   * @param      field - the field to merge
   * @param      record - the target record (this is modified)
   * @param      riskyRecord - the record whose repetition ends the merge
   */
   public static void mergeField(NSField field, NSRecord record, NSRecord riskyRecord) {
   
      // Matched by name, type and dimensions together. A field with the same name but another type
      // is added as new.
      NSField recordField = record.getField(field.getName(),field.getType(),field.getDimensions());
      if( recordField == null ) {
            record.addField(field);
      } else if( recordField instanceof NSRecordRef) {
            return;  //can't merge a field with a record ref.
      } else if(recordField instanceof NSRecord && field instanceof NSRecord ) {
         NSRecord subRecord = null;
         if(field instanceof NSRecordRef) {
            // The resolved target is used only for the risk check below. getFieldNodes on a
            // reference reads that target as well.
            subRecord = ((NSRecordRef)field).getNSRecord();
         } else {
            subRecord = (NSRecord)field;
         }
         
         // Stops when the sub-record is the top merge target, e.g. a record holding a reference to
         // itself, which would otherwise merge into itself without end.
         if(subRecord.isIdenticalTo(riskyRecord)) {
            return;
         }
         
         //merge subfields.
         NSField subFields[] = ((NSRecord)field).getFieldNodes();
         if(subFields != null) {
            for(int i=0; i<subFields.length; i++) {
               mergeField(subFields[i],(NSRecord)recordField,riskyRecord);
            }
         }
      }
   }

   /**
   * Merge the record fields against another record
   *
   * @param      srcRecord - the source record
   * @param      targetRecord - the target record (this is modified)
   */
   public static void mergeRecord(NSRecord srcRecord, NSRecord targetRecord) {
   
      if( targetRecord == null || srcRecord == null ) {
         return;
      }
      
      NSField fields[] = srcRecord.getFieldNodes();
      
      if( ( fields == null ) || ( fields.length == 0 ) ) {
         return;
      }

      int i=0;
      for(i=0; i<fields.length; i++) {
         // The target doubles as the risky record, so self-references stop at the top level.
         mergeField(fields[i],targetRecord,targetRecord);
      }
   }

   /**
    * Global signature transformer.  
    * 
    * @param     source - the source signature
    *
    */
   public static void transform(NSRecord source, EventDescription transformSignature) {
      // Set directly, without calling the record's transform, so an NSRecordRef receives it too.
      source.eventDescription = transformSignature;
   }


   /**
    * Determines the type of an object. The object to type can
    * be a simple object or an array.
    *
    * <pre>
    * Class of Scalar    ---> IDENTIFIED AS
    * _______________         ______________
    * String                	field
    * String[]                field    
    * String[][]              field
    * 
    * IData                  	record
    * IData[]                 record
    * IDataCodable            record
    * IDataCodable[]          record
    * IDataPortable           record
    * IDataPortable[]         record
    *                                 
    * Other                  	   object
    * </pre>
    *
    * @param      sample   the sample to type
    * @return     the type obtained
    */
   public static int typeFromSample(Object sample) {
      // Any other sample, including arrays of other classes, types as 3. For example, an Integer[]
      // is type 3 with dimension 1.
      if(    (sample instanceof String     )
          || (sample instanceof String[]   )
          || (sample instanceof String[][] )
      )
         return 1;
         
      else if( (sample instanceof IData          )
            || (sample instanceof IData[]        )
            || (sample instanceof IDataCodable   )
            || (sample instanceof IDataCodable[] )
            || (sample instanceof IDataPortable  )
            || (sample instanceof IDataPortable[])
      )
         return 2;
         
      else // other...
         return 3;
   }


}
