/*
 * Serializable holder for one graphic EQ level, 200 by default.
 */
package com.example.mixer48.comunicate.bean

import java.io.Serializable

/**
 * EQ/GEQ FRAME
 */
class GeqBean : Serializable {
    var level: Short = 200

}
