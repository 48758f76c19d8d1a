package gfx.gfx.graphicstools;

public class Setting
{
    private static final String[] charChunks = {""};
    private static final String[] offsetChunks = {""};

    // Rebuilds string number lowCharIndex from the packed offset, index and character tables.
    public static String decodeString(final int lowCharIndex)
    {
        final int lowCharTableNo = lowCharIndex / 4096;
        final int lowCharEntryIndex = lowCharIndex % 4096;
        final int highCharIndex = lowCharIndex + 1;
        final int highCharTableNo = highCharIndex / 4096;
        final int highCharEntryIndex = highCharIndex % 4096;
        final String lowCharEntryStrPack = offsetChunks[lowCharTableNo];
        final String highCharEntryStrPack = offsetChunks[highCharTableNo];
        final int lowCharOffset = (((int)(lowCharEntryStrPack.charAt(lowCharEntryIndex * 2 + 1) & 0xFFFF)) << 16) | (int)(lowCharEntryStrPack.charAt(lowCharEntryIndex * 2) & 0xFFFF);
        final int highCharOffset = (((int)(highCharEntryStrPack.charAt(highCharEntryIndex * 2 + 1) & 0xFFFF)) << 16) | (int)(highCharEntryStrPack.charAt(highCharEntryIndex * 2) & 0xFFFF);
        final int count = highCharOffset - lowCharOffset;
        char[] resultBuffer = new char[count];
        for(int offsetIndex=0;offsetIndex<count;offsetIndex++)
        {
            final int charIndex = lowCharOffset + offsetIndex;
            final int charTable12BitPackNo = charIndex / 8192;
            final String str12BitPack= quintetEmptyArray[charTable12BitPackNo];
            final int charIndex12BitPack = charIndex % 8192;
            final int charIndex8BitPack = (int)(str12BitPack.charAt(charIndex12BitPack) & 0xFFFF);
            final int charTableNo = charIndex8BitPack / 8192;
            final String strChunk = charChunks[charTableNo];
            final int charIndexChunk = charIndex8BitPack % 8192;
            final char ch = strChunk.charAt(charIndexChunk);
            resultBuffer[offsetIndex] = ch;
        }
        return new String(resultBuffer);
    }
}
