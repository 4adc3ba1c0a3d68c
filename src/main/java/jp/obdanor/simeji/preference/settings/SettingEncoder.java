package jp.obdanor.simeji.preference.settings;

public class SettingEncoder
{
    private static final byte[] bsEncryptKey = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
    
    public static String encoder ( String text )
    {
        char[] charStr = text.toCharArray();
        return encoder(charStr);
    }
    
    public static String encoder (char[] charStr) {
        int size = charStr.length;
        int block = size >> 4 << 4;
        int i;
        for (i = 0; i < block; i += 16) {
            for (int j = 0; j < 16; j++) {
                charStr[i + j] ^= bsEncryptKey[j];
            }
        }
        
        int j = 0;
        for (; i < size; i++) {
            charStr[i] ^= bsEncryptKey[j];
            j++;
        }
        return new String(charStr);
    }
}
