/*
 * Callbacks that AsyncLongTaskProcess runs before, during and after its task.
 */
package vn.ixvalia.core.network;

public interface AsyncLongTaskListener {
	public void before();
	public void after();
	public void progress();
}
