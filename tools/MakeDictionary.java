// Makes the dictionary files that WordLookup.load reads, from a plain word list (one word a line).
// Run: java tools/MakeDictionary.java /usr/share/dict/american-english src/main/res/raw us
// Writes vals_TAG (int[] starts, int[] ends per word length 0..12, both inclusive), keys_TAG
// (long[] anagram keys, sorted within each length), singlevalues_TAG (long[] parallel to keys: the
// encoded word, or minus its index in multivalues) and multivalues_TAG (long[][] encoded words).
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class MakeDictionary {
    public static void main(String[] args) throws IOException {
        List<TreeMap<Long, TreeSet<Long>>> byLength = new ArrayList<>();
        for (int i = 0; i <= 12; i++) byLength.add(new TreeMap<>());
        for (String word : Files.readAllLines(Paths.get(args[0]), StandardCharsets.ISO_8859_1)) {
            // At five bits a letter, twelve letters fill 60 bits of the long.
            if (!word.matches("[a-z]{2,12}")) continue;
            char[] sorted = word.toCharArray();
            Arrays.sort(sorted);
            // Anagrams share the sorted-letter key; the set drops repeated words.
            byLength.get(word.length()).computeIfAbsent(encode(sorted), k -> new TreeSet<>()).add(encode(word.toCharArray()));
        }
        int[] starts = new int[13];
        int[] ends = new int[13];
        List<Long> keys = new ArrayList<>();
        List<Long> values = new ArrayList<>();
        List<long[]> multi = new ArrayList<>();
        for (int length = 0; length <= 12; length++) {
            starts[length] = keys.size();
            for (var entry : byLength.get(length).entrySet()) {
                keys.add(entry.getKey());
                if (entry.getValue().size() == 1) {
                    values.add(entry.getValue().first());
                } else {
                    // Every letter adds at least 2, so a word never encodes to zero or below.
                    values.add(-(long) multi.size());
                    multi.add(entry.getValue().stream().mapToLong(Long::longValue).toArray());
                }
            }
            // An empty length ends one below its start, as lengths 0 and 1 do.
            ends[length] = keys.size() - 1;
        }
        String dir = args[1] + "/";
        String tag = args[2];
        write(dir + "vals_" + tag, starts, ends);
        write(dir + "keys_" + tag, keys.stream().mapToLong(Long::longValue).toArray());
        write(dir + "singlevalues_" + tag, values.stream().mapToLong(Long::longValue).toArray());
        // Cast so the long[][] is written as one object, not spread as varargs.
        write(dir + "multivalues_" + tag, (Object) multi.toArray(new long[0][]));
        System.out.println(tag + ": " + keys.size() + " keys, " + multi.size() + " shared by several words");
    }

    /** Five bits a letter, first letter lowest, 'a' as 2: the encoding WordLookup decodes. */
    static long encode(char[] letters) {
        long value = 0;
        for (int i = 0; i < letters.length; i++) {
            // 'a' becomes 2 and 'z' 27, within five bits; "ab" encodes as 2 | 3 << 5 = 98.
            value |= (long) (letters[i] - 95) << (5 * i);
        }
        return value;
    }

    static void write(String path, Object... objects) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            for (Object object : objects) out.writeObject(object);
        }
    }
}
