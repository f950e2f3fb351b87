/*
 * Shows fuel prices either as raw text fetched over HTTP or as points on a scrolling map. The
 * constructor attaches commands to each form and to the map canvas. commandAction then switches
 * screens or starts a background fetch. A price fetch appends the reply text to fWeb. A coordinate
 * fetch sends the current map centre, parses the reply into String[4] records stored in vKirjed,
 * and lists them at the same indexes in cgPlaces. Picking an entry copies its last two fields into
 * the map as the dot position.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Bensukad extends MIDlet implements CommandListener

{
    /**
     * Holds one String[4] per list entry, and index i here must match entry i of cgPlaces because
     * cNaita looks records up by the selected index.
     */
    Vector vKirjed = new Vector();
    Form fMain = new Form("Bensukad");
    Form fBensukad=new Form("Hinnad");
    Form fNet=new Form("Internet ");
    Form fWeb=new Form("Hinnad");

    ChoiceGroup cgPlaces=new ChoiceGroup("Bensu hinnad",ChoiceGroup.EXCLUSIVE);

    Command cKaart = new Command("Kaart", Command.SCREEN, 1);
    Command cWeb = new Command("Internet", Command.SCREEN, 1);
    Command cVaata = new Command("Vaata bensukaid", Command.SCREEN, 1);
    Command cMain = new Command("Peamenüü", Command.BACK, 1);
    Command cList = new Command("Veeb", Command.SCREEN, 1);
    Command cMap = new Command("netist -> kaardile", Command.SCREEN, 1);
    Command cNaita = new Command("Näita kaardil", Command.SCREEN, 1);
    Command cTagasi = new Command("Tagasi", Command.BACK, 1);

    Display disp = Display.getDisplay(this);
    graafika kaart = new graafika();

    public Bensukad() {

        // Sets the starting map centre in image pixels, which is also what a coordinate fetch
        // sends as x and y until the keys move the map.
        kaart.posx=430;
        kaart.posy=230;

        this.fWeb.addCommand(this.cMain);
        this.fWeb.setCommandListener(this);

        this.fBensukad.append(this.cgPlaces);

        this.fBensukad.addCommand(this.cNaita);
        this.fBensukad.addCommand(this.cTagasi);
        this.fBensukad.setCommandListener(this);

        this.fNet.addCommand(this.cList);
        this.fNet.addCommand(this.cMap);
        this.fNet.addCommand(this.cMain);
        this.fNet.setCommandListener(this);

        this.fMain.append("bensukad paides koos hindadega");

        this.fMain.addCommand(this.cKaart);
        this.fMain.addCommand(this.cWeb);
        this.fMain.setCommandListener(this);

        this.kaart.addCommand(this.cMain);
        this.kaart.addCommand(this.cVaata);
        this.kaart.setCommandListener(this);

        this.disp.setCurrent(this.fMain);

    }

    public void commandAction(Command c, Displayable d) {

        if (c == this.cKaart) {
            this.disp.setCurrent(this.kaart);
        }
        if (c == this.cWeb) {
            this.disp.setCurrent(this.fNet);
        }
        if (c == this.cVaata) {
            this.disp.setCurrent(this.fBensukad);
        }
        if (c == this.cMain) {
            this.disp.setCurrent(this.fMain);
        }

        if (c == this.cList) {
        	// Each fetch runs on its own new thread, so the blocking HTTP read happens outside
        	// commandAction.
        	new Veebilugeja(this,Veebilugeja.BENSUKAD).start();
        }
        if (c== this.cMap) {
            new Veebilugeja(this,Veebilugeja.KOORDINAAT).start();
        }

        if (c == this.cNaita) {
            int valik=this.cgPlaces.getSelectedIndex();
            // Nothing is chosen while the list is empty.
            if (valik==-1) return;
            // Fields 2 and 3 are the dot's map coordinates, so a record like
            // {"A","1.50","120","300"} sets benx 120 and beny 300; parseInt throws if either field
            // is not a plain integer.
            String[] k=(String[])this.vKirjed.elementAt(valik);
            this.kaart.benx=Integer.parseInt(k[2]);
            this.kaart.beny=Integer.parseInt(k[3]);
            this.disp.setCurrent(this.kaart);
        }
        // Back from the list returns to the map, not to the main form.
        if (c == this.cTagasi) {
            this.disp.setCurrent(this.kaart);
        }
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean arg) throws MIDletStateChangeException {
         }

    static class Veebilugeja extends Thread
    {
        String url;
        public String tekst;
        int mis;
        private final Bensukad midlet;

        public static final int BENSUKAD=1;
        public static final int KOORDINAAT=2;

        /**
         * mis chooses the URL, and any value other than BENSUKAD or KOORDINAAT keeps the base
         * portal URL.
         */
        public Veebilugeja(Bensukad midlet,int mis)
        {
            this.midlet=midlet;

            this.url="http://hinnad.example:6060/portal/";
            this.tekst="";

            this.mis=0;

            switch(mis)
            {
                case BENSUKAD:
                    this.url="http://hinnad.example:6060/portal/mobla.jsp";
                    break;

                case KOORDINAAT:
                    // The map centre is read once here, so moving the map while the fetch runs
                    // does not change the query.
                    this.url="http://hinnad.example:6060/portal/koordinaat.jsp?x="+
                            midlet.kaart.posx+"&y="+midlet.kaart.posy;
                    break;
            }
            this.mis=mis;
        }

        public void run()
        {
            HttpConnection conn=null;
            DataInputStream dis=null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            String tekst="";

            try
            {
                conn = (HttpConnection) Connector.open(this.url);
                dis = new DataInputStream(conn.openInputStream());

                int charr;
                // Reads one byte at a time until end of stream, so the whole reply is held in bos
                // before it is decoded.
                while ((charr = dis.read())!=-1)
                    bos.write(charr);

                // The bytes are decoded with the platform default encoding.
                tekst=new String(bos.toByteArray());

            } catch (Exception e)
            {
                e.printStackTrace();
                // tekst is only assigned after a complete read, so on failure it is just "ERROR";
                // for a coordinate fetch that text has no ';' and gives an empty list.
                tekst+="ERROR";
            } finally {

                try {
                    // Each close is guarded against null because either open call may have failed
                    // before it was assigned.
                    if (conn != null)
                        conn.close();

                    if (dis != null)
                        dis.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            switch(this.mis)
            {
                case BENSUKAD:

                    System.out.println(tekst);
                    // Text is appended, so replies from repeated fetches pile up on fWeb.
                    midlet.fWeb.append(tekst);
                    midlet.disp.setCurrent(midlet.fWeb);

                    break;
                case KOORDINAAT:

                    int pos=0;
                    String[] valjad;

                    // Removes the old records first so that the new ones start at index 0 and line
                    // up with the rebuilt choice list.
                    while (midlet.vKirjed.size()>0)
                    {
                        midlet.vKirjed.removeElementAt(0);
                    }

                    // records end with ';', fields inside a record end with ':'
                    while (true)
                    {
                        // For "A:1.50:120:300:;" the first search starts at 1 and finds ';' at 15,
                        // giving kirje "A:1.50:120:300:"; sis is 1 only for the first record,
                        // which is cut from offset 0, and later records start one past the
                        // previous ';'.
                        valjad = new String[4];
                        int sis=pos+1;

                        pos=tekst.indexOf(";",sis);
                        if (pos==-1) break;

                        String kirje=tekst.substring(sis==1?0:sis,pos);

                        int algus;
                        int koht=0;
                        int index=0;
                        while (true)
                        {
                            algus=koht+1;
                            // Colons at 1, 6, 10 and 14 of that kirje give "A", "1.50", "120" and
                            // "300", and text after the last ':' is dropped. A record with no ':'
                            // is still added, with all four fields null.
                            koht=kirje.indexOf(":",algus);
                            if (koht==-1)
                            {
                                midlet.vKirjed.addElement(valjad);
                                break;
                            }

                            valjad[index++]=kirje.substring(algus==1?0:algus,koht);
                        }
                    }

                    // Rebuilds the choice list from vKirjed so that entry i shows fields 0 and 1
                    // of record i joined by "->".
                    while(midlet.cgPlaces.size()!=0)
                    {
                        midlet.cgPlaces.delete(0);
                    }

                    for (int i=0;i<midlet.vKirjed.size();i++)
                    {
                        String[] rid=(String[])midlet.vKirjed.elementAt(i);
                        midlet.cgPlaces.append(rid[0]+"->"+rid[1],null);
                    }

                    midlet.disp.setCurrent(midlet.fBensukad);

                    break;

            }


        }


    }
}
