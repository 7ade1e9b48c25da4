/*
 * Holds one language as a numeric ID, a code and a display name, in public fields that are also
 * read through getId, getKey and getText.
 */
package com.alvonia.wovo.model;

public class LanguageModel
{
    public int languageID;
    public String languageCode;
    public String languageName;

    public LanguageModel()
    {
    }

    public LanguageModel(int languageID, String languageCode, String languageName)
    {
        this.languageID = languageID;
        this.languageCode = languageCode;
        this.languageName = languageName;
    }

    public int getId()
    {
        return languageID;
    }

    public String getKey()
    {
        return languageCode;
    }

    public String getText()
    {
        return languageName;
    }

    /**
     * Returns only the name, so anything that renders this object through toString shows the
     * language name.
     */
    @Override
    public String toString()
    {
        return languageName;
    }
}
