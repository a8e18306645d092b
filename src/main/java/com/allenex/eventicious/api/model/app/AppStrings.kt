/*
 * Serializable model with no fields, so every instance carries no data.
 */
package com.allenex.eventicious.api.model.app

import java.io.Serializable

class AppStrings : Serializable {

}
