package norrera;

/**
 * Receives change and teardown notices from NEWTDataModel.
 */
public interface NEWTDataModelView {
	/**
     * Updates the view whenever the data changes.
     */
	public void valueChanged();
	/**
	 * Called when the model is destroyed, before its tabs are removed.
	 */
	public void destroy();

}
