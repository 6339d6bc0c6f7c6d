package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Iconos vectoriales personalizados de Gartadex.
 *
 * Cada icono se arma con los trazos y rellenos comunes (trazo, relleno, rectR, circulo).
 */
object IconosGartadex {

    // ---------- Poporopos ----------
    /** Bolita esponjosa. */
    fun poporopos(): ImageVector = icono {
        trazo {
            circulo(12f, 12f, 6f)
        }
    }

    // ---------- Arroz ----------
    fun arroz(): ImageVector = icono {
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            // The line spans 6 to 18, the same x values given to rectR, so it meets both sides.
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
        }
        // Granos con trazo más delgado
        trazo(2.2f) {
            moveTo(10f, 12.8f)
            lineTo(10f, 14.2f)
            moveTo(14f, 12.8f)
            lineTo(14f, 14.2f)
            moveTo(12f, 15.6f)
            lineTo(12f, 17f)
        }
    }

    // ---------- Frijol ----------
    fun frijol(): ImageVector = icono {
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
        }
        relleno {
            circulo(10f, 13.5f, 1.1f)
            circulo(14f, 13.5f, 1.1f)
            circulo(12f, 16.6f, 1.1f)
        }
    }

    // ---------- Azúcar ----------
    fun azucar(): ImageVector = icono {
        trazo {
            rectR(6f, 6.5f, 18f, 20.5f, 1.5f)
            moveTo(6f, 9.5f)
            lineTo(18f, 9.5f)
            // This draws an eight-point star centred on (12, 14.5). The vertical tips sit 3.1 away
            // and the horizontal tips 3.2 away, and close() returns to (12, 11.4).
            moveTo(12f, 11.4f)
            lineTo(12.9f, 13.6f)
            lineTo(15.2f, 14.5f)
            lineTo(12.9f, 15.4f)
            lineTo(12f, 17.6f)
            lineTo(11.1f, 15.4f)
            lineTo(8.8f, 14.5f)
            lineTo(11.1f, 13.6f)
            close()
        }
    }

    // ---------- Harina ----------
    fun harina(): ImageVector = icono {
        trazo {
            rectR(7f, 8f, 17f, 21f, 1f)
            moveTo(7f, 11f)
            lineTo(17f, 11f)
            moveTo(12f, 13.5f)
            lineTo(12f, 19f)
            // Each chevron arm needs its own moveTo back to the stem, because lineTo leaves the
            // pen at the arm's tip.
            moveTo(12f, 15f)
            lineTo(10.8f, 13.8f)
            moveTo(12f, 15f)
            lineTo(13.2f, 13.8f)
            moveTo(12f, 16.8f)
            lineTo(10.8f, 15.6f)
            moveTo(12f, 16.8f)
            lineTo(13.2f, 15.6f)
        }
    }

    // ---------- Pastas ----------
    fun pastas(): ImageVector = icono {
        trazo {
            rectR(8f, 3.5f, 16f, 20.5f, 1f)
            moveTo(10f, 5f)
            lineTo(10f, 19f)
            moveTo(12f, 5f)
            lineTo(12f, 19f)
            moveTo(14f, 5f)
            lineTo(14f, 19f)
            moveTo(8f, 10.5f)
            lineTo(16f, 10.5f)
            moveTo(8f, 14f)
            lineTo(16f, 14f)
        }
    }

    // ---------- Salsas ----------
    fun salsas(): ImageVector = icono {
        trazo {
            moveTo(11.3f, 4.8f)
            lineTo(11.5f, 3.2f)
            lineTo(12.5f, 3.2f)
            lineTo(12.7f, 4.8f)
            rectR(10.6f, 4.8f, 13.4f, 6.4f, 0.3f)
            // The body is mirrored about x = 12, with 8.6 and 15.4 each 3.4 away. It is left open
            // between 10.2 and 13.8 at the top, where the neck joins.
            moveTo(10.2f, 6.4f)
            curveTo(9f, 7.6f, 8.6f, 9f, 8.6f, 10.6f)
            lineTo(8.6f, 19.2f)
            quadTo(8.6f, 20.8f, 10.2f, 20.8f)
            lineTo(13.8f, 20.8f)
            quadTo(15.4f, 20.8f, 15.4f, 19.2f)
            lineTo(15.4f, 10.6f)
            curveTo(15.4f, 9f, 15f, 7.6f, 13.8f, 6.4f)
            circulo(12f, 14f, 2.2f)
        }
    }

    // ---------- Condimentos ----------
    fun condimentos(): ImageVector = icono {
        trazo {
            rectR(6.5f, 6f, 17.5f, 19f, 1f)
            moveTo(6.5f, 9f)
            lineTo(17.5f, 9f)
            moveTo(11.2f, 12.2f)
            curveTo(10f, 14.6f, 11f, 16.8f, 13f, 17.2f)
            curveTo(13.8f, 15.2f, 13.2f, 13f, 12.2f, 12.2f)
            close()
            // close() ends at (11.2, 12.2), so the stem starts with a fresh moveTo at the other
            // tip of the leaf.
            moveTo(12.2f, 12.2f)
            quadTo(12.4f, 11f, 13.4f, 10.8f)
        }
    }

    // ---------- Café instantáneo ----------
    fun cafeInstantaneo(): ImageVector = icono {
        trazo {
            rectR(8f, 4.5f, 16f, 7.5f, 0.8f)
            // The lid's 7.5 matches the body's 7.5, so the two shapes share one edge.
            rectR(7f, 7.5f, 17f, 21f, 2f)
            circulo(12f, 14.2f, 2f)
            moveTo(12f, 12.4f)
            curveTo(11.2f, 13.4f, 11.2f, 15f, 12f, 16f)
        }
    }

    // ---------- Cereales ----------
    fun cereales(): ImageVector = icono {
        trazo {
            rectR(5.5f, 4.5f, 18.5f, 20.5f, 1f)
            // The rim runs 8.5 to 15.5, and the bottom sits at 17.2.
            moveTo(8.5f, 13f)
            lineTo(15.5f, 13f)
            curveTo(15.5f, 15.8f, 14f, 17.2f, 12f, 17.2f)
            curveTo(10f, 17.2f, 8.5f, 15.8f, 8.5f, 13f)
            close()
        }
        relleno {
            circulo(10.5f, 10.8f, 0.6f)
            circulo(13.5f, 10.8f, 0.6f)
            circulo(12f, 8.8f, 0.6f)
        }
    }

    // ---------- Avena ----------
    fun avena(): ImageVector = icono {
        trazo {
            moveTo(5.5f, 13f)
            lineTo(18.5f, 13f)
            curveTo(18.5f, 17f, 16f, 19.5f, 12f, 19.5f)
            curveTo(8f, 19.5f, 5.5f, 17f, 5.5f, 13f)
            close()
            moveTo(9.8f, 10.4f)
            curveTo(9.2f, 9.3f, 10.4f, 8.7f, 9.8f, 7.6f)
            moveTo(12f, 9.8f)
            curveTo(11.4f, 8.7f, 12.6f, 8.1f, 12f, 7f)
            moveTo(14.2f, 10.4f)
            curveTo(13.6f, 9.3f, 14.8f, 8.7f, 14.2f, 7.6f)
        }
    }

    // ---------- Mermelada ----------
    fun mermelada(): ImageVector = icono {
        trazo {
            rectR(7.5f, 5f, 16.5f, 8f, 0.8f)
            // The lid ends at 8, where the jar begins.
            rectR(7f, 8f, 17f, 20.5f, 2f)
            circulo(11f, 15f, 1.9f)
            circulo(13.6f, 16f, 1.5f)
            moveTo(11f, 13.1f)
            quadTo(11.6f, 11.6f, 13f, 11.4f)
            moveTo(13.6f, 14.5f)
            quadTo(13.4f, 12.6f, 13f, 11.4f)
        }
    }

    // ---------- Refresco en polvo ----------
    fun refrescoPolvo(): ImageVector = icono {
        trazo {
            rectR(6.5f, 5.5f, 17.5f, 18.5f, 1f)
            // This cuts the corner diagonally, 2.5 in from (17.5, 5.5) along each edge.
            moveTo(15f, 5.5f)
            lineTo(17.5f, 8f)
            circulo(12f, 12.8f, 2.6f)
            // The vertical and horizontal spokes reach exactly the 2.6 radius. The diagonals go
            // 1.8 on each axis, about 2.55, so they end just inside the circle.
            moveTo(12f, 10.2f)
            lineTo(12f, 15.4f)
            moveTo(9.4f, 12.8f)
            lineTo(14.6f, 12.8f)
            moveTo(10.2f, 11f)
            lineTo(13.8f, 14.6f)
            moveTo(13.8f, 11f)
            lineTo(10.2f, 14.6f)
        }
    }

    // ---------- Atol ----------
    fun atol(): ImageVector = icono {
        trazo {
            rectR(6.5f, 9.5f, 15.5f, 20.5f, 1.5f)
            // The handle starts on x = 15.5, the same value given to rectR, so it meets the cup's
            // side.
            moveTo(15.5f, 12f)
            curveTo(18.6f, 12f, 18.6f, 17.4f, 15.5f, 17.4f)
            moveTo(9.5f, 7f)
            curveTo(8.9f, 5.9f, 10.1f, 5.3f, 9.5f, 4.2f)
            moveTo(12.5f, 7f)
            curveTo(11.9f, 5.9f, 13.1f, 5.3f, 12.5f, 4.2f)
        }
    }

    // ---------- Huevos ----------
    fun huevos(): ImageVector = icono {
        trazo {
            moveTo(6f, 13.8f)
            // Each arc spans 4 units and rx 2 is half of that, so it is exactly half an ellipse
            // 2.6 tall. A smaller rx would be scaled up to fit the span.
            arcTo(2f, 2.6f, 0f, false, true, 10f, 13.8f)
            moveTo(10f, 13.8f)
            arcTo(2f, 2.6f, 0f, false, true, 14f, 13.8f)
            moveTo(14f, 13.8f)
            arcTo(2f, 2.6f, 0f, false, true, 18f, 13.8f)
            rectR(4f, 13.8f, 20f, 18.8f, 1f)
        }
    }

    // ---------- Detergente en polvo ----------
    fun detergentePolvo(): ImageVector = icono {
        trazo {
            rectR(5f, 6f, 19f, 20f, 1.2f)
            circulo(12f, 13f, 3.4f)
            // The circle's edge is at 13 ± 3.4, so each 1.4-long tick starts or ends right on it.
            moveTo(12f, 8.2f)
            lineTo(12f, 9.6f)
            moveTo(12f, 16.4f)
            lineTo(12f, 17.8f)
            moveTo(7.2f, 13f)
            lineTo(8.6f, 13f)
            moveTo(15.4f, 13f)
            lineTo(16.8f, 13f)
        }
    }

    // ---------- Jabón para lavar ----------
    fun jabonLavar(): ImageVector = icono {
        trazo {
            rectR(4.5f, 9f, 19.5f, 17.5f, 1.2f)
            rectR(6.5f, 11f, 17.5f, 15.5f, 0.6f)
            circulo(16f, 6.8f, 1f)
            circulo(18.4f, 5.6f, 0.7f)
        }
    }
}
