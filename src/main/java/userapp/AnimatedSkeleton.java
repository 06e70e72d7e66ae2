/*
 * Adds playback state to a Skeleton: one animation, a position, a loop flag and a direction. Each
 * update call moves the position by the given time and hands the animation and the new position to
 * Skeleton.update.
 */
package userapp;

import javax.microedition.m3g.Node;

class AnimatedSkeleton extends Skeleton
{

    private SkeletalAnimation m_anumation;
    private int m_position;
    private boolean m_loop;
    private boolean m_forward = true;

    public AnimatedSkeleton(Node[] nodes, String[] names, int spriteNode)
    {
        super(nodes,names, spriteNode);
    }

    public void setAnimation(SkeletalAnimation animation)
    {
        m_anumation = animation;
    }

    public SkeletalAnimation getAnimation()
    {
        return m_anumation;
    }

    /**
     * The time is dropped while no animation is set, so startAnimation must assign the animation
     * before calling this, or the old position stays.
     */
    public void setPosition(int posTime)
    {
        if(m_anumation != null)
        {
            m_position = posTime;
        }
    }

    public int getPosition()
    {
        return m_position;
    }

    public void setLoopMode( boolean looped)
    {
        m_loop = looped;
    }

    public void setForward( boolean forward)
    {
        m_forward = forward;
    }

    public boolean isLooped()
    {
        return m_loop;
    }

    public void startAnimation( SkeletalAnimation animation, boolean loop, int startTime)
    {
        m_anumation = animation;
        m_loop = loop;
        setPosition( startTime);
    }

    /**
     * Running backward subtracts the time, so a position of 100 updated by 150 becomes -50;
     * nothing here wraps or clamps the position, and m_loop is not read.
     */
    public void update( int time)
    {
        if(m_anumation != null)
        {
            //set new time
            if (m_forward)
            {
                setPosition( m_position + time);

            }
            else
            {
                setPosition( m_position - time);
            }

            super.update( m_anumation, m_position);
        }
    }

}
