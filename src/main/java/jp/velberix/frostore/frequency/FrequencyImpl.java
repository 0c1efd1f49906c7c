/*
 * Collects integers into eight lists keyed by their low three bits, then packs each list into
 * sorted, delta-encoded byte streams that answer rank queries. add splits each input into a type
 * (a fixed permutation of the low bits) and a value (the remaining high bits), and counts inserts
 * for the overlapping groups S (types 2 to 5), P (types 0 to 3) and O (types 1, 2, 5, 6, 7).
 * finalOptimize, given per-type boundaries, builds size and finalData and drops the raw lists. The
 * get and getOfLocal methods read only size, index and finalData, which addDirect can also install
 * directly; get maps a rank to a position and getOfLocal maps a position back to its rank.
 */
package jp.velberix.frostore.frequency;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FrequencyImpl implements Frequency {

    /**
     * Per-type count of stored values, indexed by type 0 to 7; filled by finalOptimize or
     * addDirect.
     */
    private int[] size;
    /**
     * Per-type upper boundaries: type k owns positions from index[k-1] up to index[k], with type 0
     * starting at 0, and stored values are offsets from that start.
     */
    private int[] index;
    /**
     * One byte stream per type holding that type's sorted values as deltas in 7-bit groups.
     */
    private byte[][] finalData;

    /**
     * Raw values per type, gathered by add until finalOptimize encodes them and sets this to null.
     */
    private List<Integer>[] valueData;
    /**
     * Write cursor per type while encoding, also the final stream length.
     */
    private int[] finalindex;

    /**
     * Insert counts for the S, P and O groups, in that order, compared with limitNumber in add.
     */
    private int[] limit;
    private int limitNumber = 0;

    /**
     * The low three bits of an input select its type; MFREQUENCY keeps the rest.
     */
    private static final int MTYPE =0x07;
    private static final int MFREQUENCY =(~MTYPE);

    public FrequencyImpl() {
        valueData = new List[8];
        for(int i = 0 ; i < 8 ; i++) valueData[i] = new ArrayList<>();
        limit = new int[3];
        for(int i = 0 ; i < 3 ; i++) limit[i] = 0;
    }

    /**
     * Same as the default constructor but with the threshold that add compares group counts
     * against.
     */
    public FrequencyImpl(int limitNumber) {
        this.limitNumber = limitNumber;
        valueData = new List[8];
        for(int i = 0 ; i < 8 ; i++) valueData[i] = new ArrayList<>();
        limit = new int[3];
        for(int i = 0 ; i < 3 ; i++) limit[i] = 0;
    }

    @Override
    public void addDirect(int[] size, int[] index, byte[][] finalData) {
        this.size = size;
        this.index = index;
        this.finalData = finalData;

    }

    @Override
    public void write(PrintWriter writer) {
        for(int size:this.size) {
            writer.println(size);
        }

        for(int index:this.index) {
            writer.println(index);
        }

        for(byte[] byteArray:finalData) {
            boolean flag = false;
            for(byte number:byteArray) {
                if(flag) {
                    writer.print(" ");
                } else {
                    flag = true;
                }
                writer.print(number);
            }
            writer.println();
        }
        writer.flush();
    }

    @Override
    public boolean add(int num) {
        // Example: 22 has low bits 6, giving type 1, and value (22 & ~7) >>> 3 = 2.
        int cls = (num & MTYPE);
        int type = 0;
        if(cls == 0) type = 7;
        else if(cls == 1) type = 4;
        else if(cls == 2) type = 0;
        else if(cls == 3) type = 3;
        else if(cls == 4) type = 6;
        else if(cls == 5) type = 5;
        else if(cls == 6) type = 1;
        else if(cls == 7) type = 2;

        // A type can belong to several groups; type 2 counts toward all three.
        if(type == 2 || type == 3 || type == 4 || type == 5) limit[0]++;
        if(type == 0 || type == 1 || type == 2 || type == 3) limit[1]++;
        if(type == 1 || type == 2 || type == 5 || type == 6 || type == 7) limit[2]++;

        valueData[type].add((num&MFREQUENCY)>>>3);

        // Equality rather than >= makes this true only on the insert that reaches the threshold,
        // not on later ones.
        if(limit[0] == limitNumber || limit[1] == limitNumber || limit[2] == limitNumber) return true;
        else return false;
    }

    private int limitSize() {
        return limit[0] + limit[1] + limit[2];
    }

    @Override
    public void addLimit(int num) {
        this.limitNumber += num;
    }

    /**
     * Leaves limit null, so add must not be called afterwards; index must hold the boundaries
     * described on the index field.
     */
    public void finalOptimize(int[] index) {
        this.limit = null;
        this.index = index;
        this.size = new int[8];
        this.finalindex = new int[8];
        this.finalData = new byte[8][];

        for(int i = 0 ; i < 8 ; i++) {
            this.size[i] = valueData[i].size();
            this.finalindex[i] = 0;
            // Five bytes per value covers the worst case of one 4-bit lead group plus four 7-bit
            // groups.
            this.finalData[i] = new byte[valueData[i].size() * 5];
        }

        for(int i = 0 ; i < 8 ; i++) {
            // Sorting keeps every delta non-negative, since values from add are never negative.
            Collections.sort(valueData[i]);
        }

        // delta-encode sorted values as 7-bit groups; continuation bytes carry 0x80
        for(int i = 0 ; i < 8 ; i++) {
            int predata = 0;
            for(int j = 0 ; j < valueData[i].size(); j++) {
                // The first value is taken against zero, so it is encoded in full.
                int data = valueData[i].get(j) - predata;
                byte[] buf = new byte[5];

                // Example: delta 300 gives buf[3] = 2 and buf[4] = 44; leading zero groups are
                // skipped, so the bytes written are 0x82 then 0x2C.
                buf[4] = (byte)(0x7f&data);
                buf[3] = (byte)(0x7f&(data>>7));
                buf[2] = (byte)(0x7f&(data>>14));
                buf[1] = (byte)(0x7f&(data>>21));
                buf[0] = (byte)(0x7f&(data>>28));

                boolean isSkip = true;

                for(int k = 0 ; k < 4 ; k++) {
                    // A delta of zero still writes buf[4], so every value takes at least one byte.
                    if(isSkip && buf[k] == 0) continue;
                    isSkip = false;
                    this.finalData[i][this.finalindex[i]++] = (byte)(0x80|buf[k]);
                }

                this.finalData[i][this.finalindex[i]++] = buf[4];
                predata = valueData[i].get(j);
            }
            this.finalData[i] = Arrays.copyOf(this.finalData[i], this.finalindex[i]);
        }

        int finalsize = 0;
        for(int value:this.finalindex) {
            finalsize += value;
        }

        // From here size, index and finalData hold all the state the queries need.
        this.valueData = null;
        this.finalindex = null;

    }

    /**
     * Counts of stored values overall and per group, using the same type sets as the counters in
     * add.
     */
    public int size() {
        return size[0] + size[1] + size[2] + size[3] + size[4] + size[5] + size[6] + size[7];
    }

    public int sizeS() {
        return size[2] + size[3] + size[4] + size[5];
    }

    public int sizeP() {
        return size[0] + size[1] + size[2] + size[3];
    }

    public int sizeO() {
        return size[1] + size[2] + size[5] + size[6] + size[7];
    }

    /**
     * Maps a rank id in the S group to a position: ranks first cover every stored value of types 2
     * to 5 in type order, then every position in those ranges that holds no stored value.
     */
    public int getS(int id) {

        int num = id;
        int sindex = 2;
        // Finds which type's stored values contain rank id; sindex reaches 6 when id lies past all
        // of them.
        while (sindex < 6 && num >= size[sindex]) {
            num -= size[sindex];
            sindex++;
        }

        if (sindex == 6) {
            sindex = 2;

            while (sindex < 6) {
                // Absent positions in this type's range: its width minus its stored count.
                int nonIndex = index[sindex] - index[sindex - 1] - size[sindex];
                if (num < nonIndex) {
                    break;
                } else {
                    num -= nonIndex;
                    sindex++;
                }
            }

            int predata = 0;
            boolean flag = true;

            for (int i = 0; i < finalData[sindex].length; i++) {
                int data = 0;

                // Decodes one value: each continuation byte (high bit set) adds seven bits and the
                // final byte ends it, leaving i on the final byte.
                while ((finalData[sindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[sindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[sindex][i] & 0x7f);

                if (flag) {
                    // Adding one to the first value lets data - 1 count absent positions
                    // uniformly, with distinct values: v0 before the first, then delta - 1 between
                    // neighbours. Example: stored 2 and 5, num 3: the first gap is 2, so num
                    // becomes 1 and predata 3; the next gap is 2, so the result is base + 3 + 1.
                    data++;
                    flag = false;
                }

                if ((num - (data - 1)) < 0) {
                    return index[sindex - 1] + predata + num;
                }
                num -= data - 1;
                predata += data;
            }
            // Past the last stored value the remaining absent positions are consecutive.
            return index[sindex - 1] + predata + num;
        } else {
            // Stored path: predata + data is the num-th stored value, counted from zero.
            int predata = 0;
            for (int i = 0; i < finalData[sindex].length; i++) {
                int data = 0;
                while ((finalData[sindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[sindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[sindex][i] & 0x7f);

                if (num == 0) {
                    return index[sindex - 1] + data + predata;
                } else {
                    num--;
                    predata += data;
                }
            }
            return -1;
        }
    }

    /**
     * Same scheme as getS over types 0 to 3; type 0's range starts at 0, so its base is 0 instead
     * of an index entry.
     */
    public int getP(int id) {

        int num = id;
        int pindex = 0;
        while (pindex < 4 && num >= size[pindex]) {
            num -= size[pindex];
            pindex++;
        }

        if (pindex == 4) {
            pindex = 0;
            while (pindex < 4) {
                int nonIndex = index[pindex] - ((pindex==0)?0:index[pindex-1]) - size[pindex];
                if (num < nonIndex) {
                    break;
                } else {
                    num -= nonIndex;
                    pindex++;
                }
            }

            int predata = 0;
            boolean flag = true;

            for (int i = 0; i < finalData[pindex].length; i++) {
                int data = 0;

                while ((finalData[pindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[pindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[pindex][i] & 0x7f);

                if (flag) {
                    data++;
                    flag = false;
                }

                if ((num - (data - 1)) < 0) {
                    return ((pindex==0)?0:index[pindex-1]) + predata + num;
                }
                num -= data - 1;
                predata += data;
            }
            return ((pindex==0)?0:index[pindex-1]) + predata + num;
        } else {
            int predata = 0;
            for (int i = 0; i < finalData[pindex].length; i++) {
                int data = 0;
                while ((finalData[pindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[pindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[pindex][i] & 0x7f);

                if (num == 0) {
                    return ((pindex==0)?0:index[pindex-1]) + data + predata;
                } else {
                    num--;
                    predata += data;
                }
            }
            return -1;
        }
    }

    /**
     * Same scheme over the O group; types 3 and 4 are skipped both when walking stored counts and
     * when walking absent counts.
     */
    public int getO(int id) {

        int num = id;
        int oindex = 1;
        while (oindex < 8) {
            if (oindex != 3 && oindex != 4) {
                if (num < size[oindex]) {
                    break;
                }
                num -= size[oindex];
            }
            oindex++;
        }

        if (oindex == 8) {
            oindex = 1;
            while (oindex < 8) {
                if (oindex == 3 || oindex == 4) {
                    oindex++;
                    continue;
                }

                int nonIndex = index[oindex] - index[oindex-1] - size[oindex];
                if (num < nonIndex) {
                    break;
                } else {
                    num -= nonIndex;
                    oindex++;
                }
            }

            int predata = 0;
            boolean flag = true;

            for (int i = 0; i < finalData[oindex].length; i++) {
                int data = 0;

                while ((finalData[oindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[oindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[oindex][i] & 0x7f);

                if (flag) {
                    data++;
                    flag = false;
                }

                if ((num - (data - 1)) < 0) {
                    return index[oindex-1] + predata + num;
                }
                num -= data - 1;
                predata += data;
            }
            return index[oindex-1] + predata + num;
        } else {
            int predata = 0;
            for (int i = 0; i < finalData[oindex].length; i++) {
                int data = 0;
                while ((finalData[oindex][i] & 0x80) == 0x80) {
                    data = data << 7;
                    data += (finalData[oindex][i++] & 0x7f);
                }
                data = data << 7;
                data += (finalData[oindex][i] & 0x7f);

                if (num == 0) {
                    return index[oindex-1] + data + predata;
                } else {
                    num--;
                    predata += data;
                }
            }
            return -1;
        }
    }

    /**
     * Inverse of getS: given a position id relative to type sindex's range, returns its S-group
     * rank, whether or not id is stored.
     */
    public int getOfLocalS(int id, int sindex) {

        int predata = 0;
        int num = 0;

        for (int i = 0; i < finalData[sindex].length; i++) {
            int data = 0;

            while ((finalData[sindex][i] & 0x80) == 0x80) {
                data = data << 7;
                data += (finalData[sindex][i++] & 0x7f);
            }
            data = data << 7;
            data += (finalData[sindex][i] & 0x7f);

            predata += data;
            // Stored: the rank is num earlier values in this type plus all stored values of types
            // 2 to sindex - 1.
            if (id == predata) {
                for(int j = 2 ; j < sindex ; j++) {
                    num += size[j];
                }
                return num;
            } else if (id < predata) {
                // Absent: the offset from the start of type 2's range, plus the stored counts of
                // types sindex to 5, minus the num stored values below id here, equals all stored
                // S values plus the absent positions before id.
                int sum = id + index[sindex-1] - index[1];
                while(sindex < 6) sum += size[sindex++];
                return sum - num;
            }
            num++;
        }
        // Every stored value lies below id, so num equals size[sindex]; starting the sum after
        // sindex performs that subtraction.
        int sum = id + index[sindex-1] - index[1];
        while(++sindex < 6) sum += size[sindex];
        return sum;
    }

    /**
     * Same as getOfLocalS for types 0 to 3, with type 0's base taken as 0.
     */
    public int getOfLocalP(int id, int pindex) {
        int predata = 0;
        int num = 0;
        for (int i = 0; i < finalData[pindex].length; i++) {
            int data = 0;

            while ((finalData[pindex][i] & 0x80) == 0x80) {
                data = data << 7;
                data += (finalData[pindex][i++] & 0x7f);
            }
            data = data << 7;
            data += (finalData[pindex][i] & 0x7f);

            predata += data;
            if (id == predata) {
                for(int j = 0 ; j < pindex; j++) {
                    num += size[j];
                }
                return num;
            } else if (id < predata) {
                int sum = id;
                if(pindex != 0)sum += index[pindex-1];
                while(pindex < 4) sum += size[pindex++];
                return sum - num;
            }
            num++;
        }
        int sum = id;
        if(pindex != 0) sum += index[pindex-1];
        while(++pindex < 4) sum += size[pindex];
        return sum;
    }

    /**
     * Same scheme for the O group; the offset adds only the widths of earlier O types, since types
     * 0, 3 and 4 lie outside it.
     */
    public int getOfLocalO(int id, int oindex) {
        int predata = 0;
        int num = 0;
        for (int i = 0; i < finalData[oindex].length; i++) {
            int data = 0;

            while ((finalData[oindex][i] & 0x80) == 0x80) {
                data = data << 7;
                data += (finalData[oindex][i++] & 0x7f);
            }
            data = data << 7;
            data += (finalData[oindex][i] & 0x7f);

            predata += data;
            if (id == predata) {
                for(int j = 1 ; j < oindex ; j++) {
                    if(j != 3 && j != 4)
                        num += size[j];
                }
                return num;
            } else if (id < predata) {
                int sum = id;
                for(int j = oindex - 1 ; j > 0 ; j--) {
                    if(j != 4 && j != 3)
                        sum += index[j] - index[j-1];
                }
                while(oindex < 8) {
                    if(oindex != 3 && oindex != 4) sum += size[oindex];
                    oindex++;
                }
                return sum - num;
            }
            num++;
        }
        int sum = id;
        for(int j = oindex - 1 ; j > 0 ; j--) {
            if(j != 4 && j != 3)
                sum += index[j] - index[j-1];
        }
        while(++oindex < 8) {
            if(oindex != 3 && oindex != 4) sum += size[oindex];
        }
        return sum;
    }
}
