// Stand-in for the JSON library's token kinds (obfuscated name kept); same constants as gson's JsonToken.
package j3;

public enum b_2 {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
