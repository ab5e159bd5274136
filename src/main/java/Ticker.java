import java.util.Timer;
import java.util.TimerTask;

public class Ticker extends TimerTask
{
  // List of Refreshable targets.
  private final Refreshable[] targets = new Refreshable[20];
  
  // Timer that will trigger the ticker.
  private final Timer timer = new Timer();
  
  public static boolean running;
  
  /*
   * Create a new Ticker, with given delay and period.
   *
   * delay is the time in milliseconds before the ticker is first executed.
   * period is the period, in millisecond, between successive tick updates.
   */
  public Ticker(int delay, int period)
  {
	running = true;
    timer.schedule(this, delay, period);
  }
  
  // Add the given Refreshable target to the ticker's list of targets.
  //
  // Return true if successful, false otherwise.
  public boolean addTarget(Refreshable target)
  {
    for (int i = 0; i < targets.length; i++)
    {
      if (targets[i] == null)
      {
        targets[i] = target;
        return true;
      }
    }
    return false;
  }
  
  // Refresh all targets' elements.
  public void run()
  {
    for (int index = 0; index < targets.length; index++)
    {
      if (targets[index] != null && Ticker.running)
        targets[index].refresh();
    }
  }
}
