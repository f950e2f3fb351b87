import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The MIDlet started headless the way MicroEmulator starts it, with the portal stand-in on this
 * machine (stubs/hosts points hinnad.example here); the tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BensukadTest
{
    static Bensukad m;
    static HttpServer portaal;

    @BeforeClass
    public static void kaivita() throws Exception
    {
        portaal = Portaal.kaivita("stubs/bensukad.txt");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Bensukad"});
        m = (Bensukad) org.microemu.MIDletBridge.getCurrentMIDlet();
    }

    @AfterClass
    public static void peata()
    {
        portaal.stop(0);
    }

    /** Waits for d to become current, as Display.setCurrent takes effect a moment later. */
    static void oota(Displayable d) throws InterruptedException
    {
        for (int i = 0; i < 100 && m.disp.getCurrent() != d; i++)
            Thread.sleep(50);
        assertSame(d, m.disp.getCurrent());
    }

    static void kask(javax.microedition.lcdui.Command c, Displayable d, Displayable oodatud) throws Exception
    {
        m.commandAction(c, d);
        oota(oodatud);
    }

    /** Internet → Veeb; returns the text the fetch appended to the "Hinnad" web form. */
    static String veeb() throws Exception
    {
        kask(m.cWeb, m.fMain, m.fNet);
        int enne = m.fWeb.size();
        kask(m.cList, m.fNet, m.fWeb);
        for (int i = 0; i < 100 && m.fWeb.size() == enne; i++)
            Thread.sleep(50);
        return ((StringItem) m.fWeb.get(m.fWeb.size() - 1)).getText();
    }

    /** Internet → "netist -> kaardile", waiting for the station list. */
    static void kaardile() throws Exception
    {
        kask(m.cWeb, m.fMain, m.fNet);
        kask(m.cMap, m.fNet, m.fBensukad);
    }

    static void klahv(int suund)
    {
        m.kaart.keyPressed(m.kaart.getKeyCode(suund));
    }

    /** The map canvas painted on black; returns the colour of screen pixel x,y. */
    static int piksel(int x, int y)
    {
        Image ekraan = Image.createImage(m.kaart.getWidth(), m.kaart.getHeight());
        Graphics g = ekraan.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, m.kaart.getWidth(), m.kaart.getHeight());
        m.kaart.paint(g);
        int[] rgb = new int[1];
        ekraan.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void t1_algus() throws Exception
    {
        oota(m.fMain);
        assertEquals("Bensukad", m.fMain.getTitle());
    }

    @Test
    public void t2_kaart() throws Exception
    {
        graafika k = m.kaart;
        kask(m.cKaart, m.fMain, k);
        assertNotNull(k.kaart);
        klahv(Canvas.RIGHT);
        klahv(Canvas.DOWN);
        assertEquals(431, k.posx);
        assertEquals(231, k.posy);
        klahv(Canvas.LEFT);
        klahv(Canvas.UP);
        assertEquals(430, k.posx);
        assertEquals(230, k.posy);

        // at the bounds the key leaves the position as it is
        k.posx = k.getWidth() / 2;
        k.posy = k.getHeight() / 2;
        klahv(Canvas.LEFT);
        klahv(Canvas.UP);
        assertEquals(k.getWidth() / 2, k.posx);
        assertEquals(k.getHeight() / 2, k.posy);
        k.posx = 800 - k.getWidth() / 2;
        k.posy = 600 - k.getHeight() / 2;
        klahv(Canvas.RIGHT);
        klahv(Canvas.DOWN);
        assertEquals(800 - k.getWidth() / 2, k.posx);
        assertEquals(600 - k.getHeight() / 2, k.posy);
        // the map still reaches the screen's bottom-right corner there
        assertEquals(0xffffff, piksel(k.getWidth() - 1, k.getHeight() - 1));
        k.posx = 430;
        k.posy = 230;

        kask(m.cMain, k, m.fMain);
        kask(m.cKaart, m.fMain, k);
        kask(m.cVaata, k, m.fBensukad);
        // nothing loaded, nothing chosen: Näita kaardil leaves the list as it is
        m.commandAction(m.cNaita, m.fBensukad);
        assertSame(m.fBensukad, m.disp.getCurrent());
        kask(m.cMain, m.fBensukad, m.fMain);
    }

    @Test
    public void t3_veeb() throws Exception
    {
        String tekst = veeb();
        assertTrue(tekst, tekst.startsWith("Tallinna mnt 1.65\nParnu tn 1.62\n"));
        assertTrue(tekst, tekst.contains("Aiavilja 1.61"));
        kask(m.cMain, m.fWeb, m.fMain);
    }

    @Test
    public void t4_netistKaardile() throws Exception
    {
        kaardile();
        assertEquals(5, m.vKirjed.size());
        assertEquals(5, m.cgPlaces.size());
        // nearest to posx=430, posy=230 first
        String[] oodatud = {"Tallinna mnt->1.65", "Reopalu->1.59", "Mundi->1.67", "Parnu tn->1.62", "Aiavilja->1.61"};
        for (int i = 0; i < oodatud.length; i++)
        {
            assertEquals(oodatud[i], m.cgPlaces.getString(i));
            String[] k = (String[]) m.vKirjed.elementAt(i);
            assertEquals(oodatud[i], k[0] + "->" + k[1]);
        }

        // a second fetch from another position replaces the list
        m.kaart.posx = 650;
        m.kaart.posy = 450;
        kaardile();
        m.kaart.posx = 430;
        m.kaart.posy = 230;
        assertEquals(5, m.vKirjed.size());
        assertEquals(5, m.cgPlaces.size());
        assertEquals("Aiavilja->1.61", m.cgPlaces.getString(0));
        kask(m.cMain, m.fBensukad, m.fMain);
    }

    @Test
    public void t5_naitaKaardil() throws Exception
    {
        kaardile();
        m.cgPlaces.setSelectedIndex(1, true);
        kask(m.cNaita, m.fBensukad, m.kaart);
        assertEquals(520, m.kaart.benx);
        assertEquals(260, m.kaart.beny);
        // scrolled onto the station, its dot lies under the crosshair
        m.kaart.posx = 520;
        m.kaart.posy = 260;
        assertEquals(0xff0000, piksel(m.kaart.getWidth() / 2 + 2, m.kaart.getHeight() / 2 + 2));
        m.kaart.posx = 430;
        m.kaart.posy = 230;
        kask(m.cVaata, m.kaart, m.fBensukad);
        kask(m.cTagasi, m.fBensukad, m.kaart);
        kask(m.cMain, m.kaart, m.fMain);
    }

    @Test
    public void t6_portaalPole() throws Exception
    {
        portaal.stop(0);
        assertEquals("ERROR", veeb());
        kask(m.cMain, m.fWeb, m.fMain);
        kaardile();
        assertEquals(0, m.vKirjed.size());
        assertEquals(0, m.cgPlaces.size());
    }
}
