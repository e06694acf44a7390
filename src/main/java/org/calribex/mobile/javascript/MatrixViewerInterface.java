/*
 * Gives JavaScript running in a WebView a way to start playback. loadVideo maps the type string to
 * a player type and stores it, the media id and optional display metadata from a JSON string in
 * static Global fields. Only after that does it ask the running MobileActivity to open the video
 * screen, so those Global values are already written when loadVideoActivity is called.
 */
package org.calribex.mobile.javascript;

import android.webkit.JavascriptInterface;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;

public class MatrixViewerInterface {

    /**
     * Returns false when url, id or type is null or the type is not recognised; otherwise returns
     * true even when the JSON is missing or malformed, since the metadata is optional.
     */
    @JavascriptInterface
    public static boolean loadVideo( String url, String id, String type, String PlayerPropertiesJson )
    {
        boolean retVal = false;

        if ( url != null && id != null && type != null )
        {
            retVal = true;

            // Global.mediaPlayerType is overwritten even when the result is NONE and false is
            // returned.
            Global.mediaPlayerType = parsePlayerType( type );
            if( Global.mediaPlayerType == Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE ) { retVal = false; }
            else
            {
                Global.mediaId = id;
                try
                {
                    // A null JSON string skips the metadata and leaves Global.hasData as it was. A
                    // JSONException part-way through keeps the fields already written, does not
                    // set hasData, and the video still loads.
                    JSONObject json = PlayerPropertiesJson != null ? new JSONObject( PlayerPropertiesJson ) : null;
                    if( setPlayerPropertiesFromJson( json ) ) { Global.hasData = true; }
                }
                catch( JSONException e )
                {
                }

                ((MobileActivity)MobileActivity.ctx).loadVideoActivity( url, Global.mediaPlayerType );
            }
        }
        return( retVal );
    }

    private static Global.MediaPlayerType parsePlayerType( String type )
    {
        Global.MediaPlayerType mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_NONE;

        if( type != null )
        {
            // Lower-cased with a fixed locale, so matching ignores case without locale rules such
            // as the Turkish dotless i; for example "VOD" maps to VOD and "live" maps to NONE.
            String myType = type.toLowerCase( Locale.ENGLISH );
            if(      myType.equals( "iptv" ))    { mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;    }
            else if( myType.equals( "vod" ))     { mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;     }
            else if( myType.equals( "trailer" )) { mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_TRAILER; }
            else if( myType.equals( "dvr" ))     { mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_DVR;     }
        }
        return( mediaPlayerType );
    }

    private static boolean setPlayerPropertiesFromJson( JSONObject propertyJson )
        throws JSONException
    {
        boolean retVal = false;

        if( propertyJson != null )
        {
            // Each missing key gets a fallback value, so the fields never keep text from an
            // earlier video.
            if( propertyJson.has( "name" )) { Global.channelName = propertyJson.getString( "name" ); }
            else                            { Global.channelName = "Channel Unknown";               }

            if( propertyJson.has( "title" ))
            {
                Global.hasDataShow  = true;
                Global.showTitle    = propertyJson.getString( "title" );
            }
            else
            {
                Global.hasDataShow  = false;
                Global.showTitle    = "";
            }
            if( propertyJson.has( "description" )) { Global.showDescription = propertyJson.getString( "description" ); }
            else                                   { Global.showDescription = "No Description Available";              }

            // Without a logo key only hasDataLogo is cleared and LogoUrl keeps its previous value;
            // waterMark likewise keeps its old value when the key is absent.
            if( propertyJson.has( "logo" ))
            {
                Global.LogoUrl = propertyJson.getString("logo");
                Global.hasDataLogo = true;
            }
            else                                   { Global.hasDataLogo =false;                          }
            if( propertyJson.has( "watermark" )) { Global.waterMark = propertyJson.getString("watermark");}

            // True for any non-null object, even one that has none of the keys.
            retVal = true;
        }
        return( retVal );
    }

}
