package com.example.mixer48.managers

/**
 * Channel kinds that refreshData uses to pick data and panel visibility.
 */
enum class ChType() {
    IN_CH,
    OUT_CH,
    IN_CH_GEQ
}
