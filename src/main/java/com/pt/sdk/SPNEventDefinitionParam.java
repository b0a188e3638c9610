/*
 * Holds one immutable set of ten integer settings that can only be built through the nested
 * builder. The builder starts every field at 0, requires sen in its constructor, and range-checks
 * each setter, throwing IllegalArgumentException when a value is out of range. build() passes the
 * builder to the private constructor, which copies every field, so later builder changes do not
 * affect an object that was already built.
 */
package com.pt.sdk;

public class SPNEventDefinitionParam {
    public final Integer sen;
    public final Integer spn;
    public final Integer mode;
    public final Integer timer;
    public final Integer value;
    public final Integer pgn;
    public final Integer address;
    public final Integer start_byte;
    public final Integer start_bit;
    public final Integer length;

    /**
     * Setters return the builder so calls can be chained; the defaults of 0 are never checked, so
     * length and start_byte stay 0 unless set, though their setters would refuse 0.
     */
    public static class DefinitionBuilder {
        Integer sen = 0;
        Integer spn = 0;
        Integer mode = 0;
        Integer timer = 0;
        Integer value = 0;
        Integer pgn = 0;
        Integer address = 0;
        Integer start_byte = 0;
        Integer start_bit = 0;
        Integer length = 0;

        /**
         * sen is mandatory and must be 0 to 7; a null argument fails on unboxing with a
         * NullPointerException rather than the range message.
         */
        public DefinitionBuilder(Integer sen) {
            if (sen < 0 || sen >= 8) {
                throw new IllegalArgumentException("Allowed value 0-7");
            }

            this.sen = sen;
        }

        public SPNEventDefinitionParam build() {
            return new SPNEventDefinitionParam(this);
        }

        public DefinitionBuilder setAddress(Integer address) {
            // The upper bounds are exclusive throughout, so 253256 is rejected and 253255 is the
            // largest accepted address.
            if (address < 0 || address >= 253256) {
                throw new IllegalArgumentException("Allowed value 0-253255");
            }

            this.address = address;
            return this;
        }

        public DefinitionBuilder setLength(Integer length) {
            // Zero is refused here, so any length given explicitly is 1 to 64.
            if (length < 1 || length >= 65) {
                throw new IllegalArgumentException("Allowed value 1-64");
            }

            this.length = length;
            return this;
        }

        public DefinitionBuilder setMode(Integer mode) {
            if (mode < 0 || mode >= 4) {
                throw new IllegalArgumentException("Allowed value 0-3");
            }

            this.mode = mode;
            return this;
        }

        public DefinitionBuilder setPgn(Integer pgn) {
            if (pgn < 0 || pgn >= 65536) {
                throw new IllegalArgumentException("Allowed value 0-65535");
            }

            this.pgn = pgn;
            return this;
        }

        public DefinitionBuilder setSpn(Integer spn) {
            if (spn < 0 || spn >= 10000) {
                throw new IllegalArgumentException("Allowed value 0-9999");
            }

            this.spn = spn;
            return this;
        }

        public DefinitionBuilder setStartBit(Integer start_bit) {
            // Start bit accepts 0 to 8 inclusive, while start byte below starts at 1.
            if (start_bit < 0 || start_bit >= 9) {
                throw new IllegalArgumentException("Allowed value 0-8");
            }

            this.start_bit = start_bit;
            return this;
        }

        public DefinitionBuilder setStartByte(Integer start_byte) {
            if (start_byte < 1 || start_byte >= 9) {
                throw new IllegalArgumentException("Allowed value 1-8");
            }

            this.start_byte = start_byte;
            return this;
        }

        public DefinitionBuilder setTimer(Integer timer) {
            // Example: 3600 passes because 3600 < 3601, and 3601 throws.
            if (timer < 0 || timer >= 3601) {
                throw new IllegalArgumentException("Allowed value 0-3600");
            }

            this.timer = timer;
            return this;
        }

        public DefinitionBuilder setValue(Integer value) {
            // Only negatives are rejected; there is no upper check beyond the Integer range.
            if (value < 0) {
                throw new IllegalArgumentException("Allowed value 0-0xFFFFFFFF");
            }

            this.value = value;
            return this;
        }
    }

    /**
     * Reachable only from build(), so every instance went through the builder's checks for the
     * fields that were set.
     */
    private SPNEventDefinitionParam(final DefinitionBuilder builder) {
        this.sen = builder.sen;
        this.spn = builder.spn;
        this.mode = builder.mode;
        this.timer = builder.timer;
        this.value = builder.value;
        this.pgn = builder.pgn;
        this.address = builder.address;
        this.start_byte = builder.start_byte;
        this.start_bit = builder.start_bit;
        this.length = builder.length;
    }
}
