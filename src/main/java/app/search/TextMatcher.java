/*
 * Tests whether a query occurs in a text at the start of a word, comparing through a Collator held
 * by CollatorHolder. A query containing Han characters uses a plain substring test instead.
 * Otherwise, each start position that the word-boundary rules accept is compared with a
 * same-length slice of the text.
 */
package app.search;

import java.text.Collator;

public final class TextMatcher
{
    public static final class CollatorHolder
    {
        public final Collator collator;

        public CollatorHolder()
        {
            this.collator = Collator.getInstance();
            // PRIMARY strength ignores case and accents. With canonical decomposition, composed
            // and decomposed accents compare equal.
            this.collator.setStrength(Collator.PRIMARY);
            this.collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }
    }

    public static boolean matches(String query, String text, TextMatcher.CollatorHolder holder)
    {
        int queryLength = query.length();
        int textLength = text.length();
        // An empty query, or one longer than the text, never matches.
        if ((textLength < queryLength) || (queryLength <= 0))
            return false;

        // A query with Han characters is matched as a plain substring
        boolean hasHan = false;
        int i = 0;
        while (i < query.length())
        {
            int codePoint = query.codePointAt(i);
            i += Character.charCount(codePoint);
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN)
            {
                hasHan = true;
                break;
            }
        }
        if (hasHan)
            return text.toLowerCase().contains(query);

        // type and nextType hold the Character.getType categories of the current and following
        // char, and both shift forward on each step. prevType starts at 0, so position 0 always
        // counts as a boundary.
        int type = Character.getType(text.codePointAt(0));
        int last = textLength - queryLength;
        int prevType = 0;
        for (int start = 0; start <= last; start++)
        {
            int nextType;
            if (start < textLength - 1)
                nextType = Character.getType(text.codePointAt(start + 1));
            else
                nextType = 0;

            // A match may only start at a word boundary, judged by the general categories around it
            boolean boundary;
            // Categories: 12–14 are space, line and paragraph separators; 1, 2 and 3 are
            // uppercase, lowercase and titlecase letters, and 1–5 are all letters; 20 is dash
            // punctuation; 9–11 are numbers; 24–26 are other punctuation, math and currency
            // symbols. Example: in "fooBar" the B opens a word. In "HTMLFile" the F does not,
            // because an uppercase letter after another uppercase letter opens a word only when
            // the next letter is uppercase too.
            if ((prevType == 0) || (prevType == 12) || (prevType == 13) || (prevType == 14))
                boundary = true;
            else if (type == 1)
                boundary = (nextType == 1) || (prevType != 1);
            else if (type == 2)
                boundary = !((prevType <= 5) && (prevType > 0));
            else if (type == 3)
                boundary = prevType != 1;
            else if (type == 20)
                boundary = true;
            else if ((type == 9) || (type == 10) || (type == 11))
                boundary = (prevType != 9) && (prevType != 10) && (prevType != 11);
            else
                boundary = (type == 24) || (type == 25) || (type == 26);

            if (boundary)
            {
                // Example: the query "cafe" matches "My Café" at index 3, right after a space,
                // because PRIMARY strength ignores the accent and the case.
                String candidate = text.substring(start, start + queryLength);
                int compare = holder.collator.compare(query, candidate);
                boolean matched = compare != -1 ? compare == 0 : holder.collator.compare(query + "\uffff", candidate) > -1;
                if (matched)
                    return true;
            }
            prevType = type;
            type = nextType;
        }
        return false;
    }
}
