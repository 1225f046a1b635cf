/*
 * Exercises record definitions that live in one shared namespace: records registered by full name,
 * reference fields that look their target up by that name, and the utility routines that clone
 * records, merge them and build them from sample data. The node and ref helpers both act on the ns
 * field, so a reference only finds a target registered into that same namespace. Many assertions
 * use assertSame to tell whether an operation shares the target's field objects or works on a copy
 * of them.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.Table;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import org.junit.jupiter.api.Test;

public class RecordsTest {
	/**
	 * JUnit Jupiter makes a new instance for each test method by default, so names registered in
	 * one test never reach another.
	 */
	Namespace ns = new Namespace();

	/**
	 * Builds a record from a Values holding only node_nsName and registers it, so references to
	 * that full name resolve to this exact object.
	 */
	NSRecord node(String name) {
		NSRecord r = new NSRecord(ns, new Values(new Object[][] { { "node_nsName", name } }));
		ns.putNode(r);
		return r;
	}

	/**
	 * Builds a reference field named home whose rec_ref holds the target's full name; the target
	 * is found through ns by name rather than passed in.
	 */
	NSRecordRef ref(String target) {
		return NSRecordRef.createRecordRef(ns, new Values(new Object[][] { { "field_name", "home" }, { "rec_ref", target } }));
	}

	@Test
	public void referenceResolvesTargetAndFieldEditsReachIt() {
		NSRecord addr = node("recs:Address");
		addr.addField("street", 1, 0);
		NSRecordRef ref = ref("recs:Address");
		// A field added through the reference lands in the shared target, so addr then counts two
		// fields and findFromPath returns addr's own second field.
		ref.addField("zip", 1, 0);
		assertTrue(ref.targetExists());
		assertSame(addr, ref.getNSRecord());
		assertEquals(2, addr.getFieldCount());
		assertSame(addr.getField(1), ref.findFromPath("zip"));
		assertTrue(NSRecordUtil.isRecordRefAncester(addr.getField(0)));
		assertFalse(NSRecordUtil.isRecordRefAncester(ref));

		NSRecordRef copy = ref("recs:Address");
		// With deep clone on, the reference works on its own copy of the target, so adding city
		// gives three fields while addr stays at two.
		copy.setDeepClone(true);
		copy.addField("city", 1, 0);
		assertEquals(3, copy.getFieldCount());
		assertEquals(2, addr.getFieldCount());

		NSRecord person = new NSRecord(ns);
		// A type 4 field with a target name comes back as a reference holding a copy of the
		// target, not addr itself; with a null target the same call gives a type 2 field, and type
		// 9 gives null.
		NSField cloned = person.addField("work", 4, 0, "recs:Address");
		assertNotSame(addr, ((NSRecordRef) cloned).getNSRecord());
		assertEquals(2, ((NSRecordRef) cloned).getFieldCount());
		assertEquals(2, person.addField("plain", 4, 0, null).getType());
		assertNull(person.addField("bad", 9, 0));
	}

	@Test
	public void missingTargetGivesEmptyPlaceholder() {
		// No record is registered under this name, so the reference resolves to an empty
		// placeholder with zero fields and targetExists is false.
		NSRecordRef ref = ref("recs:Missing");
		assertEquals(0, ref.getFieldCount());
		assertFalse(ref.targetExists());
		// Created before its target exists; registering recs:Later and then calling getNSRecord
		// makes targetExists true, so the lookup is repeated on access.
		NSRecordRef later = (NSRecordRef) NSRecordUtil.createField("later", 4, 0, ns, "recs:Later");
		node("recs:Later");
		later.getNSRecord();
		assertTrue(later.targetExists());
		// The placeholder keeps the requested name, and once resolved it stays detached: fields
		// added to a record registered later under that name do not reach ref.
		assertEquals("recs:Missing", ref.getNSRecord().getName());
		node("recs:Missing").addField("late", 1, 0);
		assertEquals(0, ref.getFieldCount());
	}

	@Test
	public void valuesAndDataKeepTargetName() {
		NSRecord addr = node("recs:Address");
		addr.addField("street", 1, 0);
		NSRecordRef ref = new NSRecordRef(ns, "home", addr, 1);
		Values v = ref.getValues();
		// The serialized values hold no rec_fields, so the reference round-trips by target name
		// alone and back resolves to the same addr object.
		assertNull(v.get("rec_fields"));
		NSRecordRef back = NSRecordRef.createRecordRef(ns, v);
		assertEquals(addr.getNSName(), back.getTargetName());
		assertEquals(1, back.getDimensions());
		assertSame(addr, back.getNSRecord());

		// Counts rec_ref keys to show getAsData writes the target name exactly once.
		int refs = 0;
		for (IDataCursor c = ref.getAsData().getCursor(); c.next();)
			refs += "rec_ref".equals(c.getKey()) ? 1 : 0;
		assertEquals(1, refs);
		NSRecordRef fromData = NSRecordRef.createRecordRef(ns, ref.getAsData());
		assertEquals(addr.getNSName(), fromData.getTargetName());
		// Setting only rec_ref retargets the reference by name; recs:Other is never registered,
		// yet getTargetName still reports it.
		fromData.setFromData(new Values(new Object[][] { { "rec_ref", "recs:Other" } }));
		assertEquals("recs:Other", fromData.getTargetName().getFullName());

		// A reference nested in an ordinary record also survives a getValues round-trip through
		// the record constructor.
		NSRecord person = new NSRecord(ns, "person", 0);
		person.addField(ref);
		NSRecord again = new NSRecord(ns, person.getValues());
		assertEquals(addr.getNSName(), ((NSRecordRef) again.getField(0)).getTargetName());

		// Unlike getValues, the reportable form carries the short ref_name and the target's fields
		// inline, here the one street field.
		Values rep = ref.getReportable();
		assertEquals("Address", rep.get("ref_name"));
		assertEquals(1, ((NSField[]) rep.get("rec_fields")).length);
	}

	@Test
	public void createFromSampleCoercesNestedSamples() {
		IDataCodable codable = new IDataCodable() {
			public IData getIData() {
				return new Values(new Object[][] { { "c", "x" } });
			}
		};
		IDataPortable portable = new IDataPortable() {
			public IData getAsData() {
				return new Values(new Object[][] { { "p", Integer.valueOf(1) } });
			}
		};
		// The null entry under skip yields no field, so inner gives four; the loop checks them in
		// order, a String giving type 1 dimension 0, String[] dimension 1, String[][] dimension 2
		// and an Integer type 3 dimension 0.
		Values inner = new Values(new Object[][] { { "s", "x" }, { "list", new String[] { "a" } },
				{ "grid", new String[][] { { "a" } } }, { "n", Integer.valueOf(1) }, { "skip", null } });
		// Table rows become a dimension 1 field with fields taken from the row documents; codable
		// and portable samples are read through getIData and getAsData, and the portable array
		// also gives dimension 1.
		Values sample = new Values(new Object[][] { { "inner", inner },
				{ "rows", new Table(new IData[] { new Values(new Object[][] { { "r", "1" } }) }) },
				{ "codable", codable }, { "portables", new IDataPortable[] { portable } }, { "docs", new IData[0] } });
		NSRecord r = (NSRecord) NSRecordUtil.createFromSample(ns, sample, "top");
		assertEquals("top", r.getName());
		assertEquals(5, r.getFieldCount());
		NSRecord in = (NSRecord) r.getFieldByName("inner");
		assertEquals(4, in.getFieldCount());
		int[][] typeDim = { { 1, 0 }, { 1, 1 }, { 1, 2 }, { 3, 0 } };
		for (int i = 0; i < 4; i++) {
			assertEquals(typeDim[i][0], in.getField(i).getType());
			assertEquals(typeDim[i][1], in.getField(i).getDimensions());
		}
		assertEquals(1, r.getFieldByName("rows").getDimensions());
		assertNotNull(r.findFromPath("rows/r"));
		assertNotNull(r.findFromPath("codable/c"));
		assertEquals(3, r.findFromPath("portables/p").getType());
		assertEquals(1, r.getFieldByName("portables").getDimensions());
		assertEquals(0, ((NSRecord) r.getFieldByName("docs")).getFieldCount());
		assertNull(NSRecordUtil.createFromSample(null));
	}

	@Test
	public void deepCloneStopsAtRecursionLimit() {
		NSRecord a = node("recs:A");
		// a holds a reference to itself, forming a cycle.
		NSRecordRef self = new NSRecordRef(ns, "self", a, 0);
		a.addField(self);
		// deepClone copies two levels of the cycle and then stops, so the third reference points
		// back at the original a.
		NSRecord level = NSRecordUtil.deepClone(a);
		for (int i = 0; i < 2; i++) {
			level = ((NSRecordRef) level.getField(0)).getNSRecord();
			assertNotSame(a, level);
		}
		assertSame(a, ((NSRecordRef) level.getField(0)).getNSRecord());
		assertTrue(a.isRecursive());
		assertTrue(self.isRecursive());
		// A reference resolved by name to a record that contains a reference to that same name is
		// also reported recursive.
		Values byName = new Values(new Object[][] { { "rec_ref", "recs:C" } });
		node("recs:C").addField(NSRecordRef.createRecordRef(ns, byName));
		assertTrue(NSRecordRef.createRecordRef(ns, byName).isRecursive());

		NSRecord b = node("recs:B");
		b.addField("x", 1, 0);
		NSRecordRef toB = new NSRecordRef(ns, "b", b, 0);
		assertFalse(toB.isRecursive());
		// fastDeepClone copies the target of a non-recursive reference, and the copy keeps b's one
		// field.
		NSRecordRef fast = (NSRecordRef) NSRecordUtil.fastDeepClone(toB);
		assertNotSame(b, fast.getNSRecord());
		assertEquals(1, fast.getFieldCount());
	}

	@Test
	public void mergeWithAndWithoutUpgrade() {
		NSRecord src = new NSRecord(ns);
		src.addField("a", 1, 0);
		src.addField("b", 1, 1);
		((NSRecord) src.addField("n", 2, 0)).addField("x", 1, 0);
		// The target has the same names as src, but its b has dimension 0 and its n holds y
		// instead of x.
		NSRecord up = target();
		// The two-argument merge puts src's own field objects in place of matching ones, so the
		// count stays three and up's b is src's b.
		NSRecordUtil.merge(src, up);
		assertEquals(3, up.getFieldCount());
		assertSame(src.getField(1), up.getField(1));

		NSRecord keep = target();
		NSField a = keep.getField(0);
		// With upgrade off, keep's a stays the same object, src's b, whose dimension differs, is
		// appended as a fourth field, n ends up holding two fields, and src keeps its three
		// fields.
		NSRecordUtil.merge(src, keep, false);
		assertEquals(4, keep.getFieldCount());
		assertSame(a, keep.getField(0));
		assertSame(src.getField(1), keep.getField(3));
		assertEquals(2, ((NSRecord) keep.getField(2)).getFieldCount());
		assertEquals(3, src.getFieldCount());
	}

	NSRecord target() {
		NSRecord t = new NSRecord(ns);
		t.addField("a", 1, 0);
		t.addField("b", 1, 0);
		((NSRecord) t.addField("n", 2, 0)).addField("y", 1, 0);
		return t;
	}

	@Test
	public void mergeRecordStopsOnSelfReference() {
		NSRecord t = node("recs:T");
		// A plain record field named self sits inside T, while src below holds a reference named
		// self that points back at T itself.
		NSRecord inner = new NSRecord(ns, NSRecord.TYPE, "self", 4, 0);
		inner.addField("x", 1, 0);
		t.addField(inner);
		NSRecord src = new NSRecord(ns);
		src.addField(new NSRecordRef(ns, "self", t, 0));
		src.addField("extra", 1, 0);
		// Following the self reference into t would merge t into its own field, so inner keeps its
		// one field and only extra is added, giving two.
		NSRecordUtil.mergeRecord(src, t);
		assertEquals(1, inner.getFieldCount());
		assertEquals(2, t.getFieldCount());

		NSRecord other = new NSRecord(ns);
		((NSRecord) other.addField("self", 2, 0)).addField("z", 1, 0);
		// A field named self that is a plain record rather than a reference leaves t with three
		// fields after mergeField.
		NSRecordUtil.mergeField(other.getField(0), t);
		assertEquals(3, t.getFieldCount());
	}

	@Test
	public void typeAndDimensionFromSample() {
		// Each sample pairs with the expected type and dimension at the same index; a Table gives
		// type 3 dimension 1 where an IData array gives type 2, and null falls back to type 3
		// dimension 0.
		Object[] samples = { "s", new String[][] { {} }, new IData[0], new Integer[0], new Table(new IData[0]), null };
		int[][] expect = { { 1, 0 }, { 1, 2 }, { 2, 1 }, { 3, 1 }, { 3, 1 }, { 3, 0 } };
		for (int i = 0; i < samples.length; i++) {
			assertEquals(expect[i][0], NSRecordUtil.typeFromSample(samples[i]), "type " + i);
			assertEquals(expect[i][1], NSRecordUtil.dimFromSample(samples[i]), "dim " + i);
		}
	}
}
