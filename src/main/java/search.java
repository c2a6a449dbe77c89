/*
 * Runs a keyword search over a data file fetched relative to the page and links to the pages that
 * match. init reads the applet parameters and checks registration, then moves to the loading
 * state, which starts a thread whose run method parses the file into keywords and urls. All screen
 * output is drawn into an off-screen image that paint and update copy to the applet.
 * changeRunLevel is the one place that swaps the visible components, so the idle, result,
 * not-found and error screens follow one another only through it. The event methods start searches
 * from idle, open a chosen result or return to idle.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The applet is its own Runnable, so loading the data file runs on a second thread while the
 * applet thread keeps handling events.
 */
public final class search extends Applet implements Runnable {
  // Constants
  final static int rlINITING = 0;
  /**
   * The loading state also starts the loader thread as a side effect of being entered.
   */
  final static int rlGETTINGINFO = 1;
  final static int rlIDLE = 2;
  final static int rlSEARCHING = 3;
  final static int rlDISPLAYING = 4;
  final static int rlNOTFOUNDMSG = 5;
  final static int rlERROR = 6;

  // Applet variables
  private int RunLevel = -1; // Still initing at first
  /**
   * Off-screen image sized once in init from the applet's size at that moment; fillBackground
   * clears it to the same size.
   */
  private Image buffer;
  private Graphics bufferg;
  private Color bgc;
  private Color fgc;

  // GUI
  private Button sbutton;
  private TextField stext;
  private Choice results;
  private Button gobtn;
  private Button sagainbtn;

  // Search file data
  private Hashtable keywords;
  /**
   * Lines from the URL section of the data file, in file order, so a keyword's numbers index into
   * it from zero.
   */
  private Vector urls;
  private String SearchFileURL;

  // Various
  private Vector urlsfound;
  /**
   * Frame name passed to showDocument; when absent the page opens with the one-argument form.
   */
  private String target;
  /**
   * Text drawn by the error screen, which resets it to empty after drawing so a later error with
   * no message shows the generic text.
   */
  private String errormessage = "";

  /*---  init()  ---*/
  public void init() {
    changeRunLevel(rlINITING);

    // createImage needs the applet's peer, so the buffer is made in init and not in a constructor.
    buffer = createImage(size().width, size().height);
    bufferg = buffer.getGraphics();

    // Initilize variables
    keywords = new Hashtable();
    urls = new Vector();
    urlsfound = new Vector();

    bgc = getColor(getParam("backcolor", "white"));
    fgc = getColor(getParam("forecolor", "black"));
    // Resolved against the document base in loadSearchFile, so a relative name such as
    // "site.search" is fetched from the page's own directory.
    SearchFileURL = getParameter("dataloc"); // No default
    target = getParameter("target");

    // Set up GUI Areas
    // Search
    sbutton = new Button("Search");
    stext = new TextField(20);

    // Results
    results = new Choice();
    gobtn = new Button("Go");
    sagainbtn = new Button("Search Again");

    // Datafile
    if (!checkRegistration()) {
      errormessage = "Unregistered (" + getDocumentBase().getHost() + ")";
      changeRunLevel(rlERROR);
      return;
    }
    else if (SearchFileURL == null) {
      System.out.println("No Search File URL specified in the dataloc parameter");
      errormessage = "No Search File";
      changeRunLevel(rlERROR);
      return;
    }

    changeRunLevel(rlGETTINGINFO);
  }


  /*---  ChangeRunlevel  ---*/
  private final void changeRunLevel(int newlevel) {
    // Re-entering the current state is ignored, which keeps a second loader thread from starting
    // and components from being added twice.
    if (newlevel == RunLevel) return;

    // Idle, results and not-found are the states that add components, so leaving any of them
    // clears the applet before the next screen is built.
    if (RunLevel == rlIDLE ||
        RunLevel == rlDISPLAYING ||
        RunLevel == rlNOTFOUNDMSG) removeAll();

    if (newlevel == rlGETTINGINFO) {
     new Thread(this).start();
    }
    else if (newlevel == rlIDLE) {
      fillBackground();
      repaint();
      stext.setText("");
      setLayout(new FlowLayout(FlowLayout.CENTER));
      add(stext);
      add(sbutton);
      layout();
      stext.requestFocus();
    }
    else if (newlevel == rlSEARCHING) {
    }
    else if (newlevel == rlDISPLAYING) {
      setLayout(new FlowLayout(FlowLayout.CENTER));
      add(results);
      add(gobtn);
      add(sagainbtn);
      layout();
      sagainbtn.requestFocus();
    }
    else if (newlevel == rlNOTFOUNDMSG) {
      fillBackground();
      bufferg.setColor(fgc);
      bufferg.drawString("Keyword not found", 20, 20);
      repaint();

      setLayout(new FlowLayout(FlowLayout.RIGHT));
      add(sagainbtn);
      layout();
      sagainbtn.requestFocus();
    }
    else if (newlevel == rlERROR) {
      // An empty message means no caller set one, so the generic text is shown instead.
      if (errormessage.equals("")) {
        fillBackground();
        bufferg.setColor(fgc);
        bufferg.drawString("A fatal error has occured!", 20, 20);
        repaint();
      }
      else {
        fillBackground();
        bufferg.setColor(fgc);
        bufferg.drawString(errormessage, 20, 20);
        repaint();

        errormessage = "";
      }
    }
    // The new level is stored only after the screen is built, so the removeAll check above still
    // sees the old one.
    RunLevel = newlevel;
  }

 
  /*---  run()  ---*/
  public void run() {
    // Print a message saying loading
    fillBackground();
    bufferg.setColor(fgc);
    bufferg.drawString("Loading...", 20, 20);
    repaint();

    // Blocks this thread until the whole file is read or an exception ends the read; whatever was
    // parsed up to then is kept.
    loadSearchFile(SearchFileURL);

    // An empty keyword table covers both a missing file and a file with no keyword section, since
    // both leave keywords empty.
    if (keywords.size() > 0) changeRunLevel(rlIDLE);
    else {
      errormessage = "No keywords to search for!";
      changeRunLevel(rlERROR);
      System.out.println("No keywords to search for. Most likely this is caused by:");
      System.out.println(" - The dataloc parameter in the <APPLET> tag is incorrect");
      System.out.println(" - The file which dataloc refrences doesn't exist");
      System.out.println(" - You are using Netscape 4.x, and the .search file is on your local computer. Netscape won't allow this.");
    }
  }


  /*---  loadSearchFile() - loads the applet file  ---*/
  private final void loadSearchFile(String filename) {
    // The file has three parts in order: a line holding a count used only for progress, URL lines,
    // one blank line, then keyword lines of the form "keyword,n,n,...".
    InputStream instr = null;
    DataInputStream dinstr;

    String inputstring = "";

    // Clearing first keeps a reload from mixing old entries with new ones.
    keywords.clear();
    urls.removeAllElements();

    boolean readingKeywords = false;
    // Despite its name this flag marks only the first line, the count.
    boolean readingUrls = true;
    int numLines = 0;
    int i = 0;
    int lastpercent = 0;
    int percent;
    String percentstr;

    try {
      // Any exception from here on, including a count line that is not a number, a keyword line
      // without a comma or a count of zero at the division below, ends the read without a message.
      URL url = new URL(getDocumentBase(), filename);
      URLConnection urlconn = url.openConnection();
      instr = urlconn.getInputStream();
      dinstr = new DataInputStream(instr);

      while (inputstring != null) {
        // Read Line
        inputstring = dinstr.readLine();

        if (inputstring != null) {
          // If it is the first line, then it is the number of lines
          if (readingUrls == true) {
            numLines = Integer.parseInt(inputstring);
            readingUrls = false;
            continue;
          }
          // If it is a blank line, that means that following lines
          // are keywords. So set readingKeywords to true
          else if (inputstring.equals("")) readingKeywords = true;
          // Else if we are not reading keywords, it must be a URL
          else if (readingKeywords == false) parseHeader(inputstring);
          // Otherwise, it is a keyword line
          else parseLine(inputstring);

          // Count the line, work out the percentage and redraw the screen
          i++;
          // With numLines 40, the tenth counted line gives 25; the screen is redrawn only when the
          // integer percent rises, so at most about a hundred redraws happen.
          percent = (i * 100) / numLines;
          if (percent > lastpercent) {
            lastpercent = percent;
            percentstr = String.valueOf(lastpercent);
            String displaystr = "Loading " + percentstr + "%";

            fillBackground();
            bufferg.setColor(fgc);
            bufferg.drawString(displaystr, 20, 20);
            repaint();
          }
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        if (instr != null) instr.close();
      } catch (Exception e) {
      }
    }
  }


  /*---  parseHeader()  ---*/
  private final void parseHeader(String line) {
    // Each line is kept whole; doSearch later splits it with getVal into a URL and a label.
    urls.addElement(line);
  }


  /*---  parseLine() - parses the specified line  ---*/
  private final void parseLine(String line) {
    // The first comma ends the keyword, so "page,0,3" stores "PAGE" with "0,3".
    int indexOfNumStart = line.indexOf(',');

    // Uppercased and cut as doSearch uppercases and cuts the query before lookup. A repeated keyword
    // replaces the earlier entry.
    String thekeyword = removeEnd(removeEnd(line.substring(0, indexOfNumStart).toUpperCase(), "S"), "ING");
    // The numbers stay as one string and are split only when a search hits this keyword.
    String thenums = line.substring(indexOfNumStart+1);

    keywords.put(thekeyword, thenums);
  }


  /*---  handleEvent() - process event  ---*/
  public boolean handleEvent(Event e) {
    // Only the not-found screen reacts here; the event is still passed on so normal component
    // handling continues.
    if (RunLevel == rlNOTFOUNDMSG) {
      switch (e.id) {
        // Any click or key dismisses the not-found message.
        case Event.MOUSE_UP:
        case Event.KEY_ACTION:
        case Event.KEY_PRESS: changeRunLevel(rlIDLE); break;
      }
    }
    return super.handleEvent(e);
  }


  /*---  action() - process event  ---*/
  public boolean action(Event evt, Object arg) {
    if (RunLevel == rlIDLE) {
      // An action event from the text field with key code 0 runs the search the same way as the
      // button, so only the idle screen starts searches.
      if (evt.key == 0x00 && evt.target == stext) { doSearch(); return true; }
      else if (evt.target == sbutton) { doSearch(); return true; }
    }
    if (evt.target == gobtn) {
      // urlsfound is filled in step with the Choice items, so the selected index picks the
      // matching URL.
      String theurl = (String)urlsfound.elementAt(results.getSelectedIndex());
      try {
        // The URL is resolved against the page, so relative entries in the data file work; a
        // malformed one is dropped by the empty catch.
        if (target == null) getAppletContext().showDocument(new URL(getDocumentBase(), theurl));
        else getAppletContext().showDocument(new URL(getDocumentBase(), theurl), target);
      }
      catch (Exception e) {}
    }
    else if (evt.target == sagainbtn) changeRunLevel(rlIDLE);
    else return false;
    return true;
  }


  /*---  paint()  ---*/
  public void paint(Graphics g) {
    // Everything is drawn into the buffer beforehand, so painting is a single image copy.
    g.drawImage (buffer, 0, 0, this);
  }


  /*---  fillBackground()  ---*/
  private final void fillBackground() {
    bufferg.setColor(bgc);
    bufferg.fillRect(0, 0, size().width, size().height);
  }


  /*---  paintMessage()  ---*/
  private final void paintMessage(String message) {
    fillBackground();
    bufferg.setColor(fgc);
    bufferg.drawString(message, 20, 20);
    repaint();
  }


  /*---  update()  ---*/
  public void update(Graphics g) {
    // The default update clears the area before calling paint; copying the buffer directly skips
    // that clear.
    g.drawImage (buffer, 0, 0, this);
  }


  /*---  doSearch()  ---*/
  private void doSearch() {
    // The searching state builds no screen, but it makes the next state change remove the idle
    // components.
    changeRunLevel(rlSEARCHING);

    // divide the fields up.
    StringTokenizer st = new StringTokenizer(stext.getText().toUpperCase());

    String cur = null;
    String numstext = null;
    StringTokenizer numst = null;
    int thenum;
    String theurl;

    while (st.hasMoreTokens()) {
      // Check if the keyword is in there.
      // If not then go to the next word
      cur = st.nextToken();

      // Remove s from the end and assume it is a plural word.
      cur = removeEnd(cur, "S");

      // Now remove ING from the end and assume the rest is the word
      cur = removeEnd(cur, "ING");

      if ((numstext = (String)keywords.get(cur)) != null) {
        // Results are rebuilt only when a word matches, so earlier results are kept until then.
        urlsfound.removeAllElements();
        // A new Choice is made because the old one still holds the previous items; changeRunLevel
        // adds this new one to the screen.
        results = new Choice();

        numst = new StringTokenizer(numstext, ",");

        while (numst.hasMoreTokens()) {
          // Each number is a zero-based index into urls. An index out of range or a non-number
          // is skipped.
          try {
            thenum = Integer.parseInt(numst.nextToken());
            theurl = (String)urls.elementAt(thenum);
          } catch (Exception e) { continue; }

          // For a URL line "help.html, Help" the list shows "Help" and the link is "help.html"; a
          // line with no comma gives the whole line for both, since getVal returns the string when
          // the first comma is missing.
          results.addItem(getVal(theurl, 1));
          urlsfound.addElement(getVal(theurl, 0));
        }

        // The first query word found in the table decides the results; later words are not
        // checked.
        changeRunLevel(rlDISPLAYING);
        return;
      }
    }
    // Reached only when no word of the query is in the table, including an empty query.
    changeRunLevel(rlNOTFOUNDMSG);
    return;
  }


  /*---  removeEnd() - removes value from end  ---*/
  private final String removeEnd(String str, String value) {
    String newstr;
    // Only one copy is removed, so "SEARCHINGS" becomes "SEARCHING" then "SEARCH" in the two calls
    // used by the search and by parseLine.
    if (str.endsWith(value)) newstr = str.substring(0, str.length() - value.length());
    else newstr = str;
    return newstr;
  }


  /*---  getColor() - Given a color name or RGB value, return the color class  ---*/
  private final Color getColor(String rgbstring) {
    Color thecolor = null;

    // Only a missing string falls back to the component background; named colours come first, then
    // an "r,g,b" triple.
    if (rgbstring == null) thecolor = getBackground();
    else {
      // Try predefined colors
      if (rgbstring.equalsIgnoreCase("black")) thecolor = Color.black;
      if (rgbstring.equalsIgnoreCase("blue")) thecolor = Color.blue;
      if (rgbstring.equalsIgnoreCase("cyan")) thecolor = Color.cyan;
      if (rgbstring.equalsIgnoreCase("grey")) thecolor = Color.gray;
      if (rgbstring.equalsIgnoreCase("green")) thecolor = Color.green;
      if (rgbstring.equalsIgnoreCase("magenta")) thecolor = Color.magenta;
      if (rgbstring.equalsIgnoreCase("orange")) thecolor = Color.orange;
      if (rgbstring.equalsIgnoreCase("pink")) thecolor = Color.pink;
      if (rgbstring.equalsIgnoreCase("red")) thecolor = Color.red;
      if (rgbstring.equalsIgnoreCase("white")) thecolor = Color.white;
      if (rgbstring.equalsIgnoreCase("yellow")) thecolor = Color.yellow;

      if (thecolor == null) {
        try {
          // "255,128,0" gives orange-red here; a single unknown name such as "purple" comes back
          // whole from getVal and fails parseInt.
          int rval = Integer.parseInt(getVal(rgbstring, 0));
          int gval = Integer.parseInt(getVal(rgbstring, 1));
          int bval = Integer.parseInt(getVal(rgbstring, 2));

          thecolor = new Color(rval, gval, bval);
        }
        catch (Exception e) {
          // Also reached when a component is outside 0 to 255, since the Color constructor rejects
          // it.
          thecolor = getBackground();
        }
      }
    }

    return thecolor;
  }


  /*---  getParam()  ---*/
  private final String getParam(String paramname, String def) {
    String thevalue = getParameter(paramname);
    if (thevalue == null) thevalue = def;
    return thevalue;
  }


  /*---  getBoolParam() - get the value for the parameter  ---*/
  private final boolean getBoolParam(String paramname, boolean def) {
    String thevalue = getParameter(paramname);
    boolean theval;
  
    // Only the exact lowercase "true" gives true; any other present value gives false.
    if (thevalue == null) theval = def;
    else {
      if (thevalue.equals("true")) theval = true;
      else theval = false;
    }
    return theval;
  }


  /*---  getVal()  ---*/
  private final String getVal(String str, int num) {
    String ret = "";
    int currentnum = 0;
    int st = 0;
    int en;

    try {
      // Skips num commas; for "a, b ,c" with num 1 the start lands after the first comma and the
      // result is "b" once trimmed.
      while (currentnum < num) {
        st = str.indexOf(',', st);
        if (st == -1) throw new Exception();
        st++;
        currentnum++;
      }
      en = str.indexOf(',', st);
      if (en == -1) en = str.length();
      ret = str.substring(st, en).trim();
    } catch (Exception e) {
      // Running out of commas on the first skip returns the whole string, so getVal("abc", 2)
      // gives "abc", while getVal("a,b", 2) gives null; a null str also lands here and returns
      // null.
      if (currentnum == 0) {
        ret = str;
      } else {
        ret = null;
      }
    }
    return ret;
  }


  /*---  getVal() - return def if getVal return ""  ---*/
  private final String getVal(String str, int num, String def) {
    String ret = getVal(str, num);

    if (ret == null) ret = def;
    // Covers both a missing field and an empty one, so callers get the default for either.
    if (ret.equals("")) ret = def;

    return ret;
  }

  /*---  makefont() - Create the font   ---*/
  private final Font makefont(String paramval) {
    String defaultsize = "4";
    String fontfamily;
    String fontstyles;
    String fontsize;
    int fontstyle = Font.PLAIN;
    Font newf;
    int nextfieldnum = 0;

    // Fields are read in order family, optional bold, optional italic, size, so
    // "Helvetica,bold,italic,14" gives a bold italic 14-point font.
    fontfamily = getVal (paramval, nextfieldnum);
    if (fontfamily == null) fontfamily = "TimesRoman";
    else nextfieldnum++;

    // The default is a space so the style tests below simply fail when the field is missing.
    fontstyles = getVal(paramval, nextfieldnum, " ");

    // Italic is checked after bold, so "italic,bold" sets only italic and then reads "bold" as the
    // size, which fails parsing and falls back to the 12-point font.
    if (fontstyles.equalsIgnoreCase("bold")) {
      fontstyle += Font.BOLD;
      fontstyles = getVal(paramval, ++nextfieldnum, " ");
    }
    if (fontstyles.equalsIgnoreCase("italic")) {
      fontstyle += Font.ITALIC;
      nextfieldnum++;
    }

    // Reads the field after any styles; a missing or empty one gives 18.
    fontsize = getVal(paramval, nextfieldnum, "18");
    try {
      newf = new Font(fontfamily, fontstyle, Integer.parseInt(fontsize));
    } catch (Exception e) {
      newf = new Font("TimesRoman", Font.PLAIN, 12);
    }
    return newf;
  }


  /*---  checkKey()  ---*/
  private final boolean checkKey(String key) {
    boolean isok = false;

    if (key == null) isok = false;
    else {
      // The key must equal the encoded host of the page's document base exactly.
      if (encode(getDocumentBase().getHost()).equals(key)) isok = true;
    }

    return isok;
  }


  /*---  checkRegistration()  ---*/
  private final boolean checkRegistration() {
    // Pages opened from the local disk skip the key check.
    if (getDocumentBase().toString().startsWith("file")) return true;

    // Passes when any one of the three key parameters matches, so one page can carry keys for
    // several hosts.
    if (!checkKey(getParameter("regkey")) &&
        !checkKey(getParameter("regkey1")) &&
        !checkKey(getParameter("regkey2"))) return false;
    else return true;
  }


  /*---  encode() - Encodes the place to be checked  ---*/
  private final String encode(String placetocheck) {
    // Convert to chars
    char[] bytes = new char[placetocheck.length()];

    // Work is done on a char array so each position can be rewritten in place.
    placetocheck.getChars(0, placetocheck.length(), bytes, 0);
  
    // Each char becomes its value plus the string length plus the char four places ahead, wrapping
    // around, taken modulo 200; entries already rewritten are read for later positions.
    for (int i=0; i < placetocheck.length(); i++)
      bytes[i] = (char)((bytes[i] + (placetocheck.length()) + bytes[(i+4)%placetocheck.length()])%200);
  
    String retval = "";
    boolean skip = true;
  
    // Only every other character goes into the result, as hex
    for (int i=0; i < placetocheck.length(); i++) {
      // Characters at even positions are written as base-16 text and joined with no separator, so
      // the result's length varies with the values.
      if (skip) retval = retval + Integer.toString(bytes[i], 16);
      skip = skip ? false : true;
    }
    return retval;
  } 
}
