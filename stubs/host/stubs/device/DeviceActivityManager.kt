/*
 * Stand-in for the phone's activity manager, under Robolectric (a shadow registered in
 * src/test/resources/robolectric.properties, beside DeviceApp): Robolectric's own ShadowActivityManager,
 * plus what a phone answers and it lacks: a memory figure for each process asked for, and a kill of a
 * package's background processes that ends them, so they leave the running list (the app's own process,
 * in the foreground, keeps running).
 */
package stubs.device

import android.app.ActivityManager
import android.os.Debug
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

@Implements(ActivityManager::class)
class DeviceActivityManager : ShadowActivityManager() {
    @Implementation
    protected fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> = Array(pids.size) { Debug.MemoryInfo() }

    @Implementation
    override fun killBackgroundProcesses(packageName: String?) {
        super.killBackgroundProcesses(packageName)
        if (packageName == RuntimeEnvironment.getApplication().packageName) return
        setProcesses(runningAppProcesses.orEmpty().filter { it.processName.substringBefore(':') != packageName })
    }
}
