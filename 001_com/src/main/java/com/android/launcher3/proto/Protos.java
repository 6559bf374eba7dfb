/*
 * Defines protocol buffer nano messages as classes nested in one interface, which makes each of
 * them implicitly public and static. Every message follows the same pattern. clear sets the field
 * defaults and marks the cached size unknown. writeTo emits fields by number, and
 * computeSerializedSize returns the exact byte count writeTo would produce. mergeFrom reads tags
 * until the end of input, overwriting scalars and merging into nested messages. Settings2 nests
 * two Blob messages, and Record holds a repeated list of Item plus one Vector3. Most fields left
 * at their default are not written, so a reader relies on its own clear to restore them.
 */
package com.android.launcher3.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.Arrays;

public interface Protos {

    /**
     * A named setting with an optional value and flag, two optional Blob submessages and two ints
     * that default to 2, numbered 1 to 7 on the wire.
     */
    final class Settings2 extends MessageNano {

        public String name;
        public String value;
        public boolean enabled;
        public Blob first;
        public Blob second;
        public int mode;
        public int level;

        public Settings2() {
            clear();
        }

        /**
         * Resets every field to its default and returns this for chaining; cachedSize -1 marks the
         * serialized size as not yet computed.
         */
        public Settings2 clear() {
            name = "";
            value = "";
            enabled = false;
            first = null;
            second = null;
            mode = 2;
            level = 2;
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending number order, skipping each one that holds its default except
         * name.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            // name is written even when empty, so an empty name still costs two bytes: a one-byte
            // tag and a zero length.
            output.writeString(1, name);
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            if (this.enabled != false) {
                output.writeBool(3, this.enabled);
            }
            if (this.first!= null) {
                output.writeMessage(4, this.first);
            }
            if (this.second != null) {
                output.writeMessage(5, this.second);
            }
            // mode and level default to 2, not 0, so only values other than 2 reach the wire; a
            // reader that starts from clear gets 2 back for a missing field.
            if (this.mode != 2) {
                output.writeInt32(6, this.mode);
            }
            if (this.level != 2) {
                output.writeInt32(7, this.level);
            }
            // Any change to the conditions above must be made in computeSerializedSize too, since
            // the two have to agree byte for byte.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo condition by condition; this total becomes the length prefix when
            // the message is written inside another, so a mismatch corrupts the enclosing data.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }
            if (this.enabled != false) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.enabled);
            }
            if (this.first != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.first);
            }
            if (this.second != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.second);
            }
            if (this.mode != 2) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.mode);
            }
            if (this.level != 2) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.level);
            }
            return size;
        }

        /**
         * Values read overwrite current ones, and a field absent from the input keeps whatever it
         * held, so clear a reused message before parsing into it.
         */
        @Override
        public Settings2 mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            // Each tag is the field number shifted left three bits combined with the wire type: 10
            // is field 1 length-delimited, and 24 is field 3 varint. Tag 0 means the input is
            // exhausted, and its break falls through to return this.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        this.name = input.readString();
                        continue;
                    case 18:
                        this.value = input.readString();
                        continue;
                    case 24:
                        this.enabled = input.readBool();
                        continue;
                    case 34:
                        // A repeated field 4 merges into the existing Blob instead of replacing
                        // it, as protobuf does for embedded messages.
                        if (this.first == null) {
                            this.first = new Blob();
                        }
                        input.readMessage(this.first);
                        continue;
                    case 42:
                        if (this.second == null) {
                            this.second = new Blob();
                        }
                        input.readMessage(this.second);
                        continue;
                    case 48:
                        this.mode = input.readInt32();
                        continue;
                    case 56:
                        this.level = input.readInt32();
                        continue;
                    default:
                        // Unknown fields are skipped; parseUnknownField returns false on an
                        // end-group tag, which also ends parsing.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * Holds a count and a raw byte payload, and both are always written, so even a cleared Blob
     * emits a tag and value for each field.
     */
    final class Blob extends MessageNano {

        public int count;
        public byte[] payload;

        public Blob() {
            clear();
        }

        public Blob clear() {
            count = 0;
            // The shared EMPTY_BYTES array stands for no payload, so after clear writeTo and
            // computeBytesSize get an array, not null.
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt32(1, count);
            output.writeBytes(2, payload);
            super.writeTo(output);
        }

        /**
         * Both fields always count, matching writeTo; an empty payload still adds its tag and a
         * zero length.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, count);
            return size + CodedOutputByteBufferNano.computeBytesSize(2, payload);
        }

        @Override
        public Blob mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    // 8 is field 1 varint and 18 is field 2 length-delimited; readBytes replaces
                    // the whole payload rather than appending to it.
                    case 8:
                        count = input.readInt32();
                        continue;
                    case 18:
                        payload = input.readBytes();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }


    /**
     * A 64-bit value plus an index; the value is always written, while an index of 0 is left off
     * the wire.
     */
    final class Timestamp extends MessageNano {

        public long timestamp;
        public int index;

        public Timestamp() {
            clear();
        }

        public Timestamp clear() {
            timestamp = 0L;
            index = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt64(1, timestamp);
            if (index != 0) {
                output.writeInt32(2, index);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
            if (index != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, index);
            }
            return size;
        }

        @Override
        public Timestamp mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        timestamp = input.readInt64();
                        continue;
                    // 16 is field 2 as a varint.
                    case 16:
                        index = input.readInt32();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * A flat record of nineteen scalar, string and byte fields, numbered 1 to 19 in declaration
     * order.
     */
    final class DeviceInfo extends MessageNano {

        public long time;
        public int flags;
        public String title;
        public int width;
        public int height;
        public int depth;
        public int offsetX;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public String label;
        public String tag;
        public String note;
        public int kind;
        public String host;
        public String path;
        public byte[] data;
        public int format;

        public DeviceInfo() {
            clear();
        }

        /**
         * Strings default to empty and data to the shared EMPTY_BYTES, which are exactly the
         * values writeTo tests before skipping a field.
         */
        public DeviceInfo clear() {
            time = 0L;
            flags = 0;
            title = "";
            width = 0;
            height = 0;
            depth = 0;
            offsetX = 0;
            left = 0;
            top = 0;
            right = 0;
            bottom = 0;
            label = "";
            tag = "";
            note = "";
            kind = 0;
            host = "";
            path = "";
            data = WireFormatNano.EMPTY_BYTES;
            format = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            // time and flags are written even when zero, unlike every later field.
            output.writeInt64(1, time);
            output.writeInt32(2, flags);
            if (!title.equals("")) {
                output.writeString(3, title);
            }
            if (width != 0) {
                output.writeInt32(4, width);
            }

            if (height != 0) {
                output.writeInt32(5, height);
            }

            if (depth != 0) {
                output.writeInt32(6, depth);
            }

            if (offsetX != 0) {
                output.writeInt32(7, offsetX);
            }

            if (left != 0) {
                output.writeInt32(8, left);
            }

            if (top != 0) {
                output.writeInt32(9, top);
            }

            if (right != 0) {
                output.writeInt32(10, right);
            }

            if (bottom != 0) {
                output.writeInt32(11, bottom);
            }

            if (!label.equals("")) {
                output.writeString(12, label);
            }

            if (!tag.equals("")) {
                output.writeString(13, tag);
            }

            if (!note.equals("")) {
                output.writeString(14, note);
            }

            if (kind != 0) {
                output.writeInt32(15, kind);
            }

            if (!host.equals("")) {
                output.writeString(16, host);
            }

            if (!path.equals("")) {
                output.writeString(17, path);
            }

            // Arrays.equals compares contents, so any zero-length array is skipped, not only the
            // shared EMPTY_BYTES instance.
            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(18, data);
            }

            if (format != 0) {
                output.writeInt32(19, format);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must list the same fields under the same conditions as writeTo; fields 16 to 19 need
            // two-byte tags, which the compute helpers include.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt64Size(1, time);
            size += CodedOutputByteBufferNano.computeInt32Size(2, flags);

            if (!title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, title);
            }

            if (width != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, width);
            }

            if (height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, height);
            }

            if (depth != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, depth);
            }

            if (offsetX != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, offsetX);
            }

            if (left != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, left);
            }

            if (top != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, top);
            }

            if (right != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(10, right);
            }

            if (bottom != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(11, bottom);
            }

            if (!label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, label);
            }

            if (!tag.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, tag);
            }

            if (!note.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, note);
            }

            if (kind != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(15, kind);
            }

            if (!host.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, host);
            }

            if (!path.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, path);
            }

            if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(18, data);
            }

            if (format != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(19, format);
            }

            return size;
        }

        /**
         * Fields may arrive in any order; a field that appears twice keeps the later value.
         */
        @Override
        public DeviceInfo mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        time = input.readInt64();
                        continue;
                    case 16:
                        flags = input.readInt32();
                        continue;
                    case 26:
                        title = input.readString();
                        continue;
                    case 32:
                        width = input.readInt32();
                        continue;
                    case 40:
                        height = input.readInt32();
                        continue;
                    case 48:
                        depth = input.readInt32();
                        continue;
                    case 56:
                        offsetX = input.readInt32();
                        continue;
                    case 64:
                        left = input.readInt32();
                        continue;
                    case 72:
                        top = input.readInt32();
                        continue;
                    case 80:
                        right = input.readInt32();
                        continue;
                    case 88:
                        bottom = input.readInt32();
                        continue;
                    case 98:
                        label = input.readString();
                        continue;
                    case 106:
                        // this is required because the local variable tag, holding the wire tag,
                        // hides the field of the same name.
                        this.tag = input.readString();
                        continue;
                    case 114:
                        note = input.readString();
                        continue;
                    case 120:
                        kind = input.readInt32();
                        continue;
                    // From field 16 on the tag value is 128 or more, so it takes two bytes on the
                    // wire; 130 is field 16 length-delimited.
                    case 130:
                        host = input.readString();
                        continue;
                    case 138:
                        path = input.readString();
                        continue;
                    case 146:
                        data = input.readBytes();
                        continue;
                    case 152:
                        // only known values are accepted
                        int value = input.readInt32();
                        // A value outside 0 to 6 is consumed and dropped, so format keeps its
                        // previous value; these continue statements resume the outer while loop,
                        // since continue does not apply to a switch.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                format = value;
                                continue;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;

                }
                return this;
            }
        }
    }

    /**
     * A span with a version, start and end times, a count, a repeated list of Item under field 5,
     * a mode that defaults to 1 and an optional Vector3.
     */
    final class Record extends MessageNano {

        public int version;
        public long startMillis;
        public long endMillis;
        public int count;
        public Item[] items;
        public int mode;
        public Vector3 extra;

        public Record() {
            clear();
        }

        public Record clear() {
            version = 0;
            startMillis = 0L;
            endMillis = 0L;
            count = 0;
            // Starts from the shared zero-length array; mergeFrom also accepts a null items array.
            items = Item.emptyArray();
            mode = 1;
            extra = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            // version and startMillis are always written; the other fields are skipped at their
            // defaults.
            output.writeInt32(1, version);
            output.writeInt64(2, startMillis);

            if (endMillis != 0) {
                output.writeInt64(3, endMillis);
            }

            if (count != 0) {
                output.writeInt32(4, count);
            }

            // Items go out one after another under the same field number, and null entries are
            // skipped both here and in computeSerializedSize, so the two totals stay equal.
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item item = items[i];
                    if (item != null) {
                        output.writeMessage(5, item);
                    }
                }
            }

            if (mode != 1) {
                output.writeInt32(6, mode);
            }

            if (extra != null) {
                output.writeMessage(7, extra);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, version);
            size += CodedOutputByteBufferNano.computeInt64Size(2, startMillis);

            if (endMillis != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, endMillis);
            }

            if (count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, count);
            }

            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    Item item = items[i];
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, item);
                    }
                }
            }

            if (mode != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, mode);
            }

            if (extra != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, extra);
            }


            return size;
        }

        /**
         * Scalar fields are overwritten, items accumulate across calls, and extra merges into its
         * existing instance.
         */
        @Override
        public Record mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        version = input.readInt32();
                        continue;
                    case 16:
                        startMillis = input.readInt64();
                        continue;
                    case 24:
                        endMillis = input.readInt64();
                        continue;
                    case 32:
                        count = input.readInt32();
                        continue;
                    case 42:
                        // append the repeated items to the existing array
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        // Existing items are copied first, so a second run of field 5, or a second
                        // mergeFrom call, appends rather than replaces.
                        int i = items == null ? 0 : items.length;
                        Item[] newRepeatedPayload = new Item[arrayLength + i];
                        if (i != 0) {
                            System.arraycopy(items, 0, newRepeatedPayload, 0, i);
                        }

                        // Reads all but the last entry here, consuming the tag between each entry
                        // and the next. The final entry is read after the loop, so the tag after
                        // it is left for readTag at the top of the outer loop. Example: with 2
                        // items already held and 3 entries in a row, the array grows to 5; indexes
                        // 2 and 3 are filled in the loop and index 4 after it.
                        while (i < newRepeatedPayload.length - 1) {
                            newRepeatedPayload[i] = new Item();
                            input.readMessage(newRepeatedPayload[i]);
                            input.readTag();
                            i++;
                        }

                        newRepeatedPayload[i] = new Item();
                        input.readMessage(newRepeatedPayload[i]);

                        items = newRepeatedPayload;
                        continue;
                    case 48:
                        mode = input.readInt32();
                        continue;
                    case 58:
                        // A repeated field 7 merges into the existing Vector3 instead of replacing
                        // it.
                        if (extra == null) {
                            extra = new Vector3();
                        }

                        input.readMessage(extra);
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * Three floats and an int, all always written; the floats use fixed 32-bit encoding, so each
     * one costs five bytes including its tag.
     */
    final class Vector3 extends MessageNano {

        public float x;
        public float y;
        public float z;
        public int precision;

        public Vector3() {
            clear();
        }

        public Vector3 clear() {
            x = 0;
            y = 0;
            z = 0;
            precision = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeFloat(1, x);
            output.writeFloat(2, y);
            output.writeFloat(3, z);
            output.writeInt32(4, precision);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Counts all four fields unconditionally, to match writeTo.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeFloatSize(1, x);
            size += CodedOutputByteBufferNano.computeFloatSize(2, y);
            size += CodedOutputByteBufferNano.computeFloatSize(3, z);
            size += CodedOutputByteBufferNano.computeInt32Size(4, precision);
            return size;
        }

        @Override
        public Vector3 mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        break;
                    // 13, 21 and 29 are fields 1 to 3 with wire type 5, fixed 32-bit; 32 is field
                    // 4 as a varint.
                    case 13:
                        x = input.readFloat();
                        continue;
                    case 21:
                        y = input.readFloat();
                        continue;
                    case 29:
                        z = input.readFloat();
                        continue;
                    case 32:
                        precision = input.readInt32();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * A byte string with a 64-bit offset; both are written even when empty or zero.
     */
    final class Token extends MessageNano {

        public byte[] bytes;
        public long offset;

        public Token() {
            clear();
        }

        public Token clear() {
            bytes = WireFormatNano.EMPTY_BYTES;
            offset = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeBytes(1, bytes);
            output.writeInt64(2, offset);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeBytesSize(1, bytes);
            size += CodedOutputByteBufferNano.computeInt64Size(2, offset);
            return size;
        }

        @Override
        public Token mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();

                switch (tag) {
                    case 0:
                        break;
                    // 10 is field 1 length-delimited and 16 is field 2 varint.
                    case 10:
                        bytes = input.readBytes();
                        continue;
                    case 16:
                        offset = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * One entry of a Record list: a kind limited to 1 to 4 when read, a label, and start and end
     * values.
     */
    final class Item extends MessageNano {

        public int kind;
        public String label;
        public long start;
        public long end;

        /**
         * volatile makes an assignment from one thread visible to the unlocked first check in
         * another.
         */
        private static volatile Item[] EMPTY_ARRAY = null;

        /**
         * Returns one shared zero-length array, created on first use under the library-wide
         * lazy-init lock; the second null check stops two threads that both passed the first check
         * from creating it twice.
         */
        public static Item[] emptyArray() {
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new Item[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        public Item() {
            clear();
        }

        public Item clear() {
            // kind defaults to 1 and is always written, so even a cleared Item emits field 1.
            kind = 1;
            label = "";
            start = 0L;
            end = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt32(1, kind);

            if (!label.equals("")) {
                output.writeString(2, label);
            }

            if (start != 0L) {
                output.writeInt64(3, start);
            }

            if (end != 0L) {
                output.writeInt64(4, end);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeInt32Size(1, kind);

            if (!label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, label);
            }

            if (start != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, start);
            }

            if (end != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, end);
            }
            return size;
        }

        /**
         * Parsing stops at tag 0 or at an end-group tag; unknown fields are skipped and do not
         * stop it.
         */
        @Override
        public Item mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();

                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        // only known values are accepted
                        int value = input.readInt32();
                        // Values outside 1 to 4 are read and discarded, keeping the previous kind;
                        // these continue statements resume the outer loop.
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                kind = value;
                                continue;
                            default:
                                continue;
                        }
                    case 18:
                        label = input.readString();
                        continue;
                    case 24:
                        start = input.readInt64();
                        continue;
                    case 32:
                        end = input.readInt64();
                        continue;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        public static Item parseFrom(byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            // Parses a complete byte array into a new Item; malformed input raises
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new Item(), data);
        }
    }



}
