/*
 * Draws a large map image scrolled so that a chosen image point sits under a red crosshair at the
 * screen centre, with a red dot at a second image point; the arrow keys scroll the view one pixel
 * per press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class graafika extends Canvas
{
    Image kaart;
    public int posx,posy;
    public int benx=0,beny=0;
    /**
     * These are the image size the scroll limits assume; they are not read from the loaded image.
     */
    int klaius=800, kkorgus=600;

    public graafika()
    {
        try
        {
            this.kaart=Image.createImage("/kaart.png");
       }
       catch(Exception e)
       {
          e.printStackTrace();
       }
    }


    protected void paint(Graphics g)
    {
        try
        {
            // posx,posy is the image pixel shown under the crosshair at the screen's centre. If the
            // image failed to load, drawImage throws and the catch skips the crosshair and dot too.
            g.drawImage(this.kaart,this.getWidth()/2-this.posx,this.getHeight()/2-this.posy,Graphics.TOP|Graphics.LEFT);
            g.setColor(255, 0, 0);
            g.drawLine(this.getWidth()/2-5,this.getHeight()/2,this.getWidth()/2+5,this.getHeight()/2);
            g.drawLine(this.getWidth()/2,this.getHeight()/2-5,this.getWidth()/2,this.getHeight()/2+5);

            // The 5x5 dot's top-left corner is placed at benx,beny, so the dot sits just right of
            // and below that point.
            g.fillArc(this.getWidth()/2+this.benx-this.posx,this.getHeight()/2+this.beny-this.posy,5,5,0,360);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

 protected void keyPressed(int keyCode)
 {

    // Scrolling in a direction stops once the half-screen border would pass the image edge: on a
    // 240-pixel-wide screen posx stays between 120 and 680.
    if (this.getGameAction(keyCode)==Canvas.LEFT)
    {
        if (this.posx>this.getWidth()/2)
            --this.posx;
    }

     if (this.getGameAction(keyCode)==Canvas.RIGHT)
     {
        if (this.posx<this.klaius-this.getWidth()/2)
            ++this.posx;

     }

     if (this.getGameAction(keyCode)==Canvas.UP)
    {
        if (this.posy>this.getHeight()/2)
            --this.posy;
    }

     if (this.getGameAction(keyCode)==Canvas.DOWN)
     {
        if (this.posy<this.kkorgus-this.getHeight()/2)
            ++this.posy;

     }

      this.repaint();


 }
}
