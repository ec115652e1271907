/*
 * Holds one parametric EQ band (frequency, gain, Q, a one-byte shape flag and a type code) and
 * converts it to and from an 8-byte record. CheckData clamps the fields into their allowed ranges.
 * getByteData and setByteData share one layout, so a record written by one reads back through the
 * other.
 */
package com.example.mixer48.oscilloscope;

public class EQ {
    /**
     * Record size: three two-byte shorts followed by two single bytes.
     */
    public static final int EQLen = 8;

    private short freq = 0;  //频点
    private short gain = 0;   //增益
    private short q = 0;    //Q值
    private byte shf_db = 0;    //图形
    private byte type = 0; //类型

    public EQ() {
    }

    public EQ(short f, short g, short bw, byte shf,byte t) {
        freq = f;
        gain = g;
        q = bw;
        shf_db = shf;
        type = t;
    }

    public short getFreq() {
        return freq;
    }

    public short getGain() {
        return gain;
    }

    public short getQ() {
        return q;
    }

    public byte getShf_db() {
        return shf_db;
    }

    public byte getType() {
        return type;
    }


    public void setFreq(short f) {
        freq = f;
    }

    public void setGain(short g) {
        gain = g;
    }

    public void setQ(short bw) {
        q = bw;
    }

    public void setShf_db(byte shf_db) {
        this.shf_db = shf_db;
    }

    public void setType(byte t) {
        type = t;
    }

    /**
     * Clamps each field into its range and rejects nothing. For example, a type of 5 becomes 2 and
     * a shf_db of -3 becomes 0. The frequency bounds and the gain and Q maxima come from DefData,
     * while gain and Q both floor at 0.
     */
    public void CheckData() {
        if (freq < DefData.PeqFreqMin) {
            freq = DefData.PeqFreqMin;
        } else if (freq > DefData.PeqFreqMax) {
            freq = DefData.PeqFreqMax;
        }

        if (gain < 0) {
            gain = 0;
        } else if (gain > DefData.PeqGainMax) {
            gain = DefData.PeqGainMax;
        }

        if (q < 0) {
            q = 0;
        } else if (q > DefData.PeqBWMax) {
            q = DefData.PeqBWMax;
        }

        if (shf_db < 0) {
            shf_db = 0;
        } else if (shf_db > 1) {
            shf_db = 1;
        }


        if (type < 0) {
            type = 0;
        } else if (type > 2) {
            type = 2;
        }
    }

    /**
     * Layout: bytes 0-1 hold freq, 2-3 gain, 4-5 q, 6 shf_db and 7 type. The short-to-bytes
     * conversion and its byte order are whatever DefData.Trans produces.
     */
    public byte[] getByteData() {
        byte[] bytData = new byte[EQLen];
        byte[] bytTemp ;
        int pos = 0;


        bytTemp = DefData.Trans.ShortToByteArray(freq);
        System.arraycopy(bytTemp, 0, bytData, pos, 2);
        pos += bytTemp.length;

        bytTemp = DefData.Trans.ShortToByteArray(gain);
        System.arraycopy(bytTemp, 0, bytData, pos, 2);
        pos += bytTemp.length;

        bytTemp = DefData.Trans.ShortToByteArray(q);
        System.arraycopy(bytTemp, 0, bytData, pos, 2);
        pos += bytTemp.length;

        bytData[pos] = shf_db;
        bytData[pos + 1] = type;

        return bytData;
    }

    /**
     * Reads the layout that getByteData writes. bytData must hold at least 8 bytes or the copies
     * throw. No clamping happens here, so call CheckData if the source may be out of range.
     */
    public void setByteData(byte[] bytData) {
        byte[] byt = new byte[2];

        System.arraycopy(bytData, 0, byt, 0, 2);
        freq = DefData.Trans.ByteArrayToShort(byt);

        System.arraycopy(bytData, 2, byt, 0, 2);
        gain = DefData.Trans.ByteArrayToShort(byt);

        System.arraycopy(bytData, 4, byt, 0, 2);
        q = DefData.Trans.ByteArrayToShort(byt);

        shf_db = bytData[6];
        type = bytData[7];
    }
}
