/*
 * Round-trips several nano protobuf messages through MessageNano.toByteArray and mergeFrom and
 * checks that their fields survive, including repeated Item entries, a nested Vector3 and a Blob
 * holding bytes.
 */
package com.android.launcher3.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class ProtosTest {

    /** A record with repeated items, a nested message and non-default fields comes back whole. */
    @Test
    public void recordRoundTrips() throws Exception {
        Protos.Record r = new Protos.Record();
        r.version = 3;
        r.startMillis = 1000L;
        r.endMillis = 2000L;
        r.count = 2;
        r.mode = 4;
        r.items = new Protos.Item[] {item(2, "a"), item(3, "b"), item(4, "c")};
        r.extra = new Protos.Vector3();
        r.extra.x = 1.5f;
        r.extra.precision = 7;
        // Decoding into a new Record and encoding it again must give identical bytes, which the
        // last assertion on this record checks.
        Protos.Record back = MessageNano.mergeFrom(new Protos.Record(), MessageNano.toByteArray(r));
        assertEquals(3, back.items.length);
        assertEquals("c", back.items[2].label);
        assertEquals(4, back.items[2].kind);
        assertEquals(1.5f, back.extra.x, 0f);
        assertEquals(4, back.mode);
        assertArrayEquals(MessageNano.toByteArray(r), MessageNano.toByteArray(back));

        Protos.Settings2 s = new Protos.Settings2();
        s.name = "n";
        s.enabled = true;
        s.level = 5;
        s.second = new Protos.Blob();
        s.second.payload = new byte[] {1, 2};
        Protos.Settings2 sb = MessageNano.mergeFrom(new Protos.Settings2(), MessageNano.toByteArray(s));
        assertArrayEquals(new byte[] {1, 2}, sb.second.payload);
        // mode is never set on s, so the 2 read back is the value that a newly built Settings2
        // carries.
        assertEquals(2, sb.mode);
        assertEquals(5, sb.level);

        Protos.DeviceInfo d = new Protos.DeviceInfo();
        d.tag = "t";
        d.format = 6;
        d.data = new byte[] {5};
        Protos.DeviceInfo db = MessageNano.mergeFrom(new Protos.DeviceInfo(), MessageNano.toByteArray(d));
        assertEquals("t", db.tag);
        assertEquals(6, db.format);
        // Item.parseFrom decodes the same bytes that mergeFrom would, and only the label is
        // compared.
        assertEquals(item(2, "x").label, Protos.Item.parseFrom(MessageNano.toByteArray(item(2, "x"))).label);
    }

    /**
     * Every item built here gets start = 5, so that field is also part of what gets encoded.
     */
    private static Protos.Item item(int kind, String label) {
        Protos.Item i = new Protos.Item();
        i.kind = kind;
        i.label = label;
        i.start = 5L;
        return i;
    }
}
