/*
 * Describes the stream to play next, given either as a full URL or as a bare token.
 */
package com.quanora.Utils;

import java.io.Serializable;

public class NextStream implements Serializable
{
    public ContentType contentType;
    public int id;
    public String url;
    public boolean withCreateCommand;

    /**
     * Any url without "://" counts as a token; a null url throws NullPointerException.
     */
    public boolean isToken()
    {
        return !url.contains("://");
    }
}
