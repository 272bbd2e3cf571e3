/*
 * Small result records tagged by a kind field, which each subclass constructor sets to a value
 * from 0 to 3; TypeOne also carries a count given at construction.
 */
package com.valdevo.kubattery.function.save.autostartresult;

public class ResultTypes {
    public static class TypeZero extends TypeBase {
        public TypeZero() {
            kind = 0;
        }
    }

    public static class TypeOne extends TypeBase {
        public int count;

        public TypeOne(int i) {
            kind = 1;
            count = i;
        }
    }

    public static class TypeTwo extends TypeBase {
        public TypeTwo() {
            kind = 2;
        }
    }

    public static class TypeThree extends TypeBase {
        public TypeThree() {
            kind = 3;
        }
    }

    public static class TypeBase {
        public int kind;
    }
}
