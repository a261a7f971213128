/*
 * Downloads the body behind a URL with 5-second connect and read timeouts and returns it as bytes
 * or as text. The three instance methods share one loop that copies the stream into a buffer 2048
 * bytes at a time and differ only in decoding: raw bytes, UTF-8, or a charset the caller names.
 * The static fetchDataDetail instead sends browser-like headers, asks for gzip, unzips when the
 * server says so and decodes characters with the given charset. Failures give null rather than an
 * exception, except that the instance methods return whatever arrived before a mid-stream error.
 */
package com.dralevo.pinlun.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class Weburl {

    public  byte[] fetchDataDetail(String link){
        URL url;
        URLConnection connection;
        ByteArrayOutputStream repos=null;
        try {
            url=new URL(link);

            connection=url.openConnection();

            if(connection!=null){
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int readSize=0;
                byte[] buffer=new byte[2048];
                InputStream is = null;
                repos=new ByteArrayOutputStream();
                try{
                    is=connection.getInputStream();
                    while (true){
                        // read gives -1 only at end of stream, the loop's one exit; a read that
                        // outlasts the timeout throws instead.
                        readSize=is.read(buffer);
                        if(readSize<0){
                            break;
                        }
                        repos.write(buffer, 0, readSize);
                    }

                }catch(Exception e){
                    // An error after some bytes were read falls through and returns the partial
                    // body; only an error with nothing read gives null.
                    if(repos.size()==0){
                        return null;
                    }

                }finally{
                    // If getInputStream threw, is is still null, so is.close() throws and
                    // repos.close() is skipped; the empty catch absorbs this.
                    try {
                        is.close();
                        repos.close();
                    } catch (Exception e) {

                    }

                }
                // toByteArray still works after close, since closing a ByteArrayOutputStream has
                // no effect.
                return repos.toByteArray();
            }

        } catch (Exception e1) {

        }
        return null;
    }

    /**
     * The same download as the byte version, decoded as UTF-8; a partial body is decoded too, so a
     * multi-byte character cut at the break turns into a replacement character.
     */
    public  String getDataDetail(String link){
        URL url;
        URLConnection connection;
        ByteArrayOutputStream repos=null;
        try {
            url=new URL(link);

            connection=url.openConnection();

            if(connection!=null){
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int readSize=0;
                byte[] buffer=new byte[2048];
                InputStream is = null;
                repos=new ByteArrayOutputStream();
                try{
                    is=connection.getInputStream();
                    while (true){
                        readSize=is.read(buffer);
                        if(readSize<0){
                            break;
                        }
                        repos.write(buffer, 0, readSize);
                    }

                }catch(Exception e){
                    if(repos.size()==0){
                        return null;
                    }

                }finally{
                    try {
                        is.close();
                        repos.close();
                    } catch (Exception e) {

                    }

                }
                return new String(repos.toByteArray(), "utf-8");
            }

        } catch (Exception e1) {

            // This is the only variant that prints the error; it still returns null.
            System.out.print(e1.getMessage());
        }
        return null;
    }

    /**
     * An unknown charset name in code makes the String constructor throw, and the outer catch then
     * discards the downloaded body and returns null.
     */
    public  String getDataDetail(String link,String code){
        URL url;
        URLConnection connection;
        ByteArrayOutputStream repos=null;
        try {
            url=new URL(link);

            connection=url.openConnection();

            if(connection!=null){
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int readSize=0;
                byte[] buffer=new byte[2048];
                InputStream is = null;
                repos=new ByteArrayOutputStream();
                try{
                    is=connection.getInputStream();
                    while (true){
                        readSize=is.read(buffer);
                        if(readSize<0){
                            break;
                        }
                        repos.write(buffer, 0, readSize);
                    }

                }catch(Exception e){
                    if(repos.size()==0){
                        return null;
                    }

                }finally{
                    try {
                        is.close();
                        repos.close();
                    } catch (Exception e) {

                    }

                }
                return new String(repos.toByteArray(), code);
            }

        } catch (Exception e1) {
        }
        return null;
    }

    /**
     * Unlike the instance methods, any error here returns null, never a partial result.
     */
    public static String fetchDataDetail(String url_path,String code) {

        URL url = null;
        InputStream is = null;
        InputStreamReader isr = null;
        int count = 0;
        char[] buffer = new char[1024];
        StringBuffer result = new StringBuffer();

        try {
            url = new URL(url_path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // setFollowRedirects is static, so it changes the default for every later
            // HttpURLConnection in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36 SE 2.X MetaSr 1.0");
            connection.setRequestProperty("Content-type", "text/html");
            connection.setRequestProperty("Accept-Charset", code);

            connection.setRequestProperty("Accept-Encoding", code);
            connection.setRequestProperty("contentType", code);
            // setRequestProperty replaces any earlier value for the same header, so
            // Accept-Encoding ends as gzip and the charset set just before is dropped; this is why
            // the order matters.
            connection.setRequestProperty("Accept-Encoding", "gzip");//必须放在 contentType之后

            try {
                is = connection.getInputStream();
                // The response's Content-Encoding, lowercased, picks the stream: gzip is unwrapped
                // with GZIPInputStream before decoding, and any other value or none is decoded as
                // it comes.
                String encoding = connection.getContentEncoding();

                if (encoding != null)
                    encoding = encoding.toLowerCase();
                if ("gzip".equals(encoding)) {
                    GZIPInputStream gzin = new GZIPInputStream(is);
                    isr = new InputStreamReader(gzin, code);
                } else {
                    isr = new InputStreamReader(is, code);
                }

                // Characters are read up to 1024 at a time until read returns -1.
                count = isr.read(buffer);
                while (count != -1) {
                    result.append(new String(buffer, 0, count));
                    count = isr.read(buffer);
                }
                return result.toString();
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // If the connection failed, is is null and this close throws before isr.close
                    // runs; the exception is swallowed.
                    is.close();
                    isr.close();
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            // A malformed URL, or a scheme whose connection is not an HttpURLConnection and so
            // fails the cast, ends here.
            return null;
        }
    }
}
