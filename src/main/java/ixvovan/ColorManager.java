/*
 * Fetches print types and their colours from a JSON gateway by an HTTP POST that carries the
 * user's login and hashed password, caches the parsed list, and keeps a per-row list of chosen
 * print types. Callers reach one lazily created instance through getInstance. getPrintTypes,
 * called directly or through getPrintTypesNames, must run before addDefaultPrintType, getColorMap
 * or setPrintTypeInfo, because those read print_types without loading it. clear drops both the
 * cache and the selections, so the next getPrintTypes fetches again.
 */
package ixvovan;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorManager {

    /**
     * Created on the first getInstance call; the constructor is public, so instances made with new
     * are separate from this one.
     */
    private static ColorManager instance = null;
  
    public static ColorManager getInstance() {
        if(instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    /**
     * Orders colours by String.compareTo on name, which is case-sensitive: "Blue" sorts before
     * "red", and "Zinc" sorts before "apple".
     */
    class ColorComparator implements Comparator<ColorInfo> {
        public int compare(ColorInfo o1, ColorInfo o2) {
          return o1.name.compareTo(o2.name);
        }
    }

    /**
     * Null means not loaded yet; an empty list means the fetch or parse failed, and that result is
     * cached too.
     */
    private List<PrintTypeInfo> print_types = null;
    /**
     * The index is the row number; rows padded by setPrintTypeInfo hold null until set.
     */
    private ArrayList<PrintTypeInfo> selected_print_types;

    public ColorManager() {
        selected_print_types = new ArrayList<PrintTypeInfo>();
    }

    /**
     * Loads on demand and returns names in gateway order; the array is empty when the load failed.
     */
    public Object[] getPrintTypesNames() {
        getPrintTypes();
        ArrayList<Object> names = new ArrayList<Object>();

        for(int i=0; i<print_types.size(); i++) {
            names.add(print_types.get(i).name);
        }

        return names.toArray();
    }

    public void addDefaultPrintType() {
        // Appends the first loaded print type as a new row; the loaded list must be non-empty, or
        // get(0) throws.
        selected_print_types.add(print_types.get(0));
    }

    /**
     * Maps each print type id to its first colour after the name sort, which is the alphabetically
     * smallest name; types with no colours are left out, and a repeated id keeps the later entry.
     */
    public HashMap<String, ColorInfo> getColorMap() {
        HashMap<String, ColorInfo> map = new HashMap<String, ColorInfo>();

        for(int i=0; i<print_types.size(); i++) {
            if(print_types.get(i).colors.size() > 0) {
                map.put(print_types.get(i).id, print_types.get(i).colors.get(0));
            }
        }

        return map;
    }

    public void clear() {
        print_types = null;
        selected_print_types = new ArrayList<PrintTypeInfo>();
    }

    public List<PrintTypeInfo> getPrintTypes() {
        // A cache hit returns the same list instance, so changes a caller makes to it are seen by
        // every later caller.
        if(this.print_types != null) {
            return this.print_types;
        }

        // This is an empty string when the request failed, so JSONArray throws and the catch below
        // runs.
        String s = getPrintTypesJSONString();

        List<PrintTypeInfo> print_types = new ArrayList<PrintTypeInfo>();
        
        try {
            JSONArray arr = new JSONArray(s);
            for(int i=0; i<arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                PrintTypeInfo pti = new PrintTypeInfo();
                // Added before its fields are read, but the catch clears the whole list, so a
                // parse ends with either all entries or none.
                print_types.add(pti);
                pti.name = obj.getString("name");
                pti.id = obj.getString("id");

                JSONArray col_arr = obj.getJSONArray("colors");
                List<ColorInfo> colors = new ArrayList<ColorInfo>();

                for(int j=0; j<col_arr.length(); j++) {
                    JSONObject col_obj = col_arr.getJSONObject(j);
                    ColorInfo ci = new ColorInfo();
                    ci.name = col_obj.getString("name");
                    ci.hex_value = col_obj.getString("hex");
                    colors.add(ci);
                }

                Collections.sort(colors, new ColorComparator());
                pti.colors = colors;
            }
        }
        catch(Exception ex) {
            System.err.println(ex.getMessage());
            // One missing key or malformed entry discards every entry parsed so far.
            print_types.clear();
        }

        // Cached even when empty, so a failed load is not retried until clear is called.
        this.print_types = print_types;

        return print_types;
    }

    public PrintTypeInfo getPrintTypeInfo(int row) {
        // Row must be below the list size; a padded row returns null.
        return selected_print_types.get(row);
    }

    public void setPrintTypeInfo(int row, int ind) {
        // Pads with nulls up to row; for example, with size 1 and row 3, nulls go in at 1, 2 and
        // 3, and then index 3 is set to print_types[ind].
        while(row >= selected_print_types.size()) {
            selected_print_types.add(null);
        }

        selected_print_types.set(row, print_types.get(ind));
    }

    public void removePrintTypeInfo(int row) {
        // Later rows shift down by one, so their row numbers change.
        selected_print_types.remove(row);
    }

    /**
     * Returns the response body with its lines joined and no separators, whatever was read before
     * an exception, or "" when nothing was read.
     */
    private String getPrintTypesJSONString() {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;

        try {
            // The system property ixvovan.gateway overrides the default gateway address.
            URL url = new URL(System.getProperty("ixvovan.gateway", "https://api.printshop.example/printshop/json/gateway.jsp"));

            conn = (HttpURLConnection) url.openConnection();
            // setDoOutput is needed before getOutputStream can be used to send the POST body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(true);
            conn.setRequestMethod("POST");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // The body holds three form fields: type, cmd and args; args is a JSON object whose
            // username and password values are URL-encoded from LoginManager.
            String content = "type=printtype&cmd=getPrinttypes&args={\"username\":\""+
                             URLEncoder.encode(LoginManager.getInstance().getUserLogin(), "UTF-8")+"\", \"password\":\""+
                             URLEncoder.encode(LoginManager.getInstance().getHashPassword(), "UTF-8")+"\"}";

            // writeBytes keeps only the low byte of each char, which covers this ASCII content.
            out.writeBytes(content);
            out.flush();
            out.close();

            // getInputStream completes the request and throws IOException on an HTTP error status,
            // which the catch reports.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String decodedString;

            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString);
            }
        
            in.close();
            
        } catch(Exception e) {
             System.err.println(e.getMessage());
        }
        finally {
            // Runs on both the success and failure paths to release the connection.
            if(conn != null) conn.disconnect();
        }

        return sb.toString();
    }
}
