/*
 * Draws a loading screen whose bar image is revealed in proportion to completed states. Callers
 * set a state count with start, advance it with nextState or setState, and call render2D each
 * frame. After drawing the last state, render2D zeroes the count, so later frames draw nothing
 * until start runs again.
 */
package userapp;

import vallevel.Graphics2D;
import vallevel.StringTable;

class LoaderBar
{
    public LoaderBar(UserApp app)
    {
        m_currState = 0;
        m_numStates = 0;
        m_imageId = Pictures.INTRO_LINE;
        m_bgId = 38;

        m_pApp = app;
    }
    
    public void start(int numStates)
    {
        m_currState = 0;
        m_numStates = numStates;
    }

    /**
     * Zeroing the count stops rendering the same way that reaching the last state does.
     */
    public void stop()
    {
        UserApp.restoreBufferClip();
        m_numStates = 0;
        
        unloadImages();
    }
    
    public void nextState()
    {
        m_currState++;
    }
    
    public void unloadImages()
    {
    }
    
    public void setState(int state)
    {
        m_currState = state;
    }
    
    public int getState()
    {
        return m_currState;
    }
    
    public void setBarVisible(boolean visible)
    {
        barVisible = visible;
    }

   
    
    public void render2D(Graphics2D graph)
    {
        
        PortingUtils.beginProf("renderLoaderBar");
        // A zero count means the bar was never started or has already finished, and this check
        // also keeps the bar-width division from dividing by zero.
        if (m_numStates == 0 || graph == null)
        {
            PortingUtils.endProf();
            return;
        }

        // sanity checks
        if (m_currState >= m_numStates)
           m_currState = m_numStates - 1;
        
        // find screen center
        int screenCenterX = UserApp.getWidth() / 2;
        int screenCenterY = UserApp.getHeight() / 2;

       
        int imageWidth = Graphics2D.getWidth(m_imageId);
        int imageHeight = Graphics2D.getHeight(m_imageId);
        
        graph.drawImage(m_bgId, screenCenterX, screenCenterY, 3);
        System.gc();

        UserApp.restoreBufferClip();
        
        
        graph.setFillColor(0x444444);
        graph.setFillMode(1);
        graph.drawRect(0, screenCenterY - 3 * Graphics2D.getFontHeight(Fonts.MAIN_FONT) / 2, UserApp.getWidth(), 5 * Graphics2D.getFontHeight(Fonts.MAIN_FONT) / 4);
        
        graph.drawString(StringTable.get(7), screenCenterX + 0, screenCenterY - Graphics2D.getFontHeight(Fonts.MAIN_FONT) / 2 + 1, 33);
        
        
        // The clip width grows with progress: a 200-pixel image over 4 states at state 1 shows
        // 200*2/4 = 100 pixels. States past the end were already clamped to the last one.
        if (barVisible)
        {
        // render the loading bar, clipped to the current progress
        graph.setClip(screenCenterX - imageWidth/2, screenCenterY, (imageWidth * (m_currState+1)) / m_numStates, imageHeight);

        
        graph.drawImage(m_imageId, screenCenterX, screenCenterY, 17);
        }     

        // Zeroing the count here makes the next frame return early.
        if (m_currState == m_numStates - 1)
        {
            unloadImages();
            m_numStates = 0;
            
        }
        PortingUtils.endProf();
        
    }

    protected int m_currState;
    protected int m_numStates;
    protected int m_imageId;
    protected int m_bgId;
    private boolean barVisible = true;

    protected UserApp m_pApp;

   
}
