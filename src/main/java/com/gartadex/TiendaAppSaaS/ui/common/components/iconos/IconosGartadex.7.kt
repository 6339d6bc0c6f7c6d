package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each function builds one icon from fixed coordinates. Many shapes are mirrored about x = 12, so
 * an edit on one side needs the matching edit on the other.
 */
object IconosGartadex {

    // ── Categorías: hogar ─────────────────────────────────────────────────

    fun hogarCocina(): ImageVector = icono("hogar_cocina") {
        trazo {
            moveTo(4.0f, 10.0f)
            lineTo(20.0f, 10.0f)                                      // mesón
            moveTo(5.5f, 10.0f)
            // The control point is placed at the corner, which rounds it. 5.5 → 8.0 gives a
            // 2.5-unit bend.
            lineTo(5.5f, 17.5f); quadTo(5.5f, 19.5f, 8.0f, 19.5f)
            lineTo(16.0f, 19.5f); quadTo(18.5f, 19.5f, 18.5f, 17.5f)
            lineTo(18.5f, 10.0f)                                      // cuerpo
            moveTo(5.5f, 12.8f)
            // The knobs stick out 2.3 units on each side: 5.5 → 3.2 and 18.5 → 20.8.
            lineTo(3.2f, 12.8f); moveTo(18.5f, 12.8f)
            lineTo(20.8f, 12.8f)                                      // perillas
            moveTo(6.8f, 10.0f)
            // Control points at y 7.4 put the top of the lid near y 8.05 (0.25·10 + 0.75·7.4). The
            // button's lowest point is 6.6 + 0.9 = 7.5, so it sits just above the lid.
            curveTo(7.8f, 7.4f, 16.2f, 7.4f, 17.2f, 10.0f)            // tapa
        }
        relleno { circulo(12.0f, 6.6f, 0.9f) }                        // botón
    }

    // ── Presentaciones: jarabe ────────────────────────────────────────────

    fun jarabe(): ImageVector = icono("jarabe") {
        trazo {
            rectR(8.0f, 4.0f, 12.6f, 6.6f, radius = 0.6f)             // tapa
            moveTo(8.6f, 6.6f); lineTo(8.6f, 8.8f)
            moveTo(12.0f, 6.6f); lineTo(12.0f, 8.8f)                  // cuello dosificador
            rectR(6.4f, 8.8f, 14.2f, 21.0f, radius = 1.5f)            // botella
            moveTo(8.4f, 13.5f); lineTo(12.2f, 13.5f)
            moveTo(8.4f, 15.5f); lineTo(12.2f, 15.5f)                 // reflejos
            // Cuchara dosificadora
            moveTo(18.2f, 6.5f); lineTo(18.2f, 16.8f)
            moveTo(16.6f, 18.7f)
            // The two curves run there and back between x 16.6 and 19.8, closing an oval centred
            // on the spoon handle at x = 18.2.
            curveTo(16.6f, 16.9f, 19.8f, 16.9f, 19.8f, 18.7f)
            curveTo(19.8f, 20.5f, 16.6f, 20.5f, 16.6f, 18.7f)
            close()
        }
    }

    // ── Presentaciones: cápsulas ──────────────────────────────────────────

    fun capsulas(): ImageVector = icono("capsulas") {
        trazo {
            // Each capsule is 1.5 from its centre, leaving 2.5 to the case edge and 2.0 between
            // neighbours.
            rectR(5.5f, 5.5f, 18.5f, 18.5f, radius = 1.5f)            // estuche 2×2
            circulo(9.5f, 9.5f, 1.5f)
            circulo(14.5f, 9.5f, 1.5f)
            circulo(9.5f, 14.5f, 1.5f)
            circulo(14.5f, 14.5f, 1.5f)
        }
    }

    fun tabletas(): ImageVector = icono("tabletas") {
        trazo {
            // Tableta redonda con corte
            circulo(9.0f, 9.5f, 4.3f)
            // The line runs from 9.5 − 4.3 to 9.5 + 4.3, spanning exactly the circle's diameter.
            moveTo(9.0f, 5.2f); lineTo(9.0f, 13.8f)                   // línea de corte
            // Segunda tableta con corte horizontal
            circulo(15.8f, 15.5f, 3.6f)
            // The line runs from 15.8 − 3.6 to 15.8 + 3.6, the full diameter of the second tablet.
            moveTo(12.2f, 15.5f); lineTo(19.4f, 15.5f)
        }
    }

    fun cremaGel(): ImageVector = icono("crema_gel") {
        trazo {
            rectR(10.4f, 3.5f, 13.6f, 5.8f, radius = 0.4f)            // tapa
            // The outline mirrors about x = 12: 10.6/13.4, 8.0/16.0, 7.3/16.7.
            moveTo(10.6f, 5.8f); lineTo(10.6f, 7.8f)
            lineTo(8.0f, 10.5f)
            quadTo(7.4f, 11.2f, 7.3f, 12.1f)
            lineTo(6.6f, 19.3f)
            quadTo(6.5f, 20.4f, 7.6f, 20.4f)
            lineTo(16.4f, 20.4f)
            quadTo(17.5f, 20.4f, 17.4f, 19.3f)
            lineTo(16.7f, 12.1f)
            quadTo(16.6f, 11.2f, 16.0f, 10.5f)
            lineTo(13.4f, 7.8f); lineTo(13.4f, 5.8f)
            // Crimp marks are spaced 2.6 apart and stop at 20.2, inside the base at 20.4.
            moveTo(9.4f, 18.6f); lineTo(9.4f, 20.2f)
            moveTo(12.0f, 18.6f); lineTo(12.0f, 20.2f)
            moveTo(14.6f, 18.6f); lineTo(14.6f, 20.2f)
        }
    }

    fun gotas(): ImageVector = icono("gotas") {
        trazo {
            circulo(12.0f, 5.6f, 2.0f)                                // gotero
            moveTo(10.6f, 7.4f); lineTo(13.4f, 7.4f)
            moveTo(10.9f, 7.4f); lineTo(10.9f, 13.8f)
            quadTo(10.9f, 14.6f, 11.3f, 15.6f); lineTo(12.0f, 17.6f)
            lineTo(12.7f, 15.6f)
            quadTo(13.1f, 14.6f, 13.1f, 13.8f)
            lineTo(13.1f, 7.4f)
        }
        relleno {
            // The drop starts at its tip and closes through the bottom at y 21.4. Both halves
            // mirror about x = 12.
            moveTo(12.0f, 18.8f)
            curveTo(13.1f, 20.3f, 13.0f, 21.4f, 12.0f, 21.4f)
            curveTo(11.0f, 21.4f, 10.9f, 20.3f, 12.0f, 18.8f)
            close()
        }
    }

    fun inyectables(): ImageVector = icono("inyectables") {
        trazo {
            // Barril de la jeringa
            moveTo(6.9f, 14.5f)
            // Every edge moves equally in x and y, so the barrel is tilted at 45°.
            lineTo(13.3f, 8.1f); lineTo(15.9f, 10.7f); lineTo(9.5f, 17.1f)
            close()
            moveTo(7.5f, 16.5f); lineTo(5.6f, 18.4f)
            moveTo(4.5f, 17.5f); lineTo(6.5f, 19.5f)                  // émbolo
            moveTo(15.3f, 8.7f); lineTo(18.6f, 5.4f)                  // aguja
            moveTo(10.4f, 11.9f); lineTo(11.7f, 13.2f)
            moveTo(12.1f, 10.2f); lineTo(13.4f, 11.5f)                // graduaciones
        }
    }

    fun suspension(): ImageVector = icono("suspension") {
        trazo {
            // Tapa rosca
            rectR(8.8f, 4.5f, 13.2f, 8.0f, radius = 0.6f)
            // Cuerpo
            rectR(7.0f, 8.0f, 15.0f, 21.0f, radius = 1.5f)
            moveTo(7.0f, 13.0f); lineTo(15.0f, 13.0f)                 // etiqueta
            // Vaso dosificador
            moveTo(17.0f, 16.5f); lineTo(20.5f, 16.5f)
            lineTo(20.0f, 21.0f); lineTo(17.5f, 21.0f)
            close()
        }
    }

    fun suero(): ImageVector = icono("suero") {
        trazo {
            rectR(7.5f, 4.5f, 16.5f, 16.5f, radius = 1.5f)            // bolsa
            circulo(12.0f, 6.6f, 0.9f)                                // gancho
            moveTo(7.5f, 10.0f); lineTo(16.5f, 10.0f)
            moveTo(12.0f, 16.5f)
            // The tube starts at the bag's bottom edge, y 16.5, at its centre, x 12.
            curveTo(12.0f, 18.6f, 14.4f, 18.2f, 14.4f, 20.6f)          // salida
        }
    }

    // ── Curitas ───────────────────────────────────────────────────────────

    fun curitas(): ImageVector = icono("curitas") {
        trazo {
            rectR(3.5f, 9.5f, 20.5f, 14.5f, radius = 2.5f)            // banda
            // The band and the patch are both centred on (12, 12).
            rectR(9.7f, 10.3f, 14.3f, 13.7f, radius = 0.6f)           // parche
        }
        relleno {
            circulo(6.5f, 12.0f, 0.5f)                                // puntos
            circulo(17.5f, 12.0f, 0.5f)
        }
    }

    // ── Equipos ───────────────────────────────────────────────────────────

    fun termometro(): ImageVector = icono("termometro") {
        trazo {
            // The stem ends at 15.6, which is 18.0 − 2.4, the top of the bulb. The mercury line
            // ends at the same point.
            moveTo(10.7f, 15.6f)
            lineTo(10.7f, 4.6f)
            quadTo(10.7f, 3.2f, 12.0f, 3.2f)
            quadTo(13.3f, 3.2f, 13.3f, 4.6f)
            lineTo(13.3f, 15.6f)
            circulo(12.0f, 18.0f, 2.4f)
            moveTo(12.0f, 9.0f); lineTo(12.0f, 15.6f)                 // mercurio
            moveTo(13.3f, 6.5f); lineTo(14.8f, 6.5f)
            moveTo(13.3f, 9.0f); lineTo(14.8f, 9.0f)
            moveTo(13.3f, 11.5f); lineTo(14.8f, 11.5f)                // graduaciones
        }
        relleno { circulo(12.0f, 18.0f, 1.1f) }
    }

    // ── Categorías: bebidas ───────────────────────────────────────────────

    fun gaseosas(): ImageVector = icono("gaseosas") {
        trazo {
            rectR(10.3f, 3.0f, 13.7f, 4.8f, radius = 0.4f)            // tapa chapa
            moveTo(10.8f, 4.8f)
            // The right side mirrors these curves about x = 12: 8.2 ↔ 15.8, 9.4 ↔ 14.6.
            curveTo(8.6f, 6.4f, 8.2f, 9.0f, 8.2f, 10.4f)
            curveTo(8.2f, 11.8f, 9.4f, 12.6f, 9.4f, 14.0f)
            curveTo(9.4f, 15.4f, 8.2f, 16.0f, 8.2f, 17.6f)
            lineTo(8.2f, 19.4f); quadTo(8.2f, 21.0f, 9.8f, 21.0f)
            lineTo(14.2f, 21.0f); quadTo(15.8f, 21.0f, 15.8f, 19.4f)
            lineTo(15.8f, 17.6f)
            curveTo(15.8f, 16.0f, 14.6f, 15.4f, 14.6f, 14.0f)
            curveTo(14.6f, 12.6f, 15.8f, 11.8f, 15.8f, 10.4f)
            curveTo(15.8f, 9.0f, 15.4f, 6.4f, 13.2f, 4.8f)
            moveTo(10.0f, 13.2f); lineTo(14.0f, 13.2f)                // etiqueta
        }
    }

    fun aguaPura(): ImageVector = icono("agua_pura") {
        trazo {
            rectR(10.0f, 3.2f, 14.0f, 5.4f, radius = 0.5f)            // boquilla
            moveTo(10.2f, 5.4f); lineTo(10.2f, 6.2f)
            quadTo(6.4f, 7.4f, 6.4f, 11.0f)
            lineTo(6.4f, 18.0f); quadTo(6.4f, 21.0f, 9.4f, 21.0f)
            lineTo(14.6f, 21.0f); quadTo(17.6f, 21.0f, 17.6f, 18.0f)
            lineTo(17.6f, 11.0f); quadTo(17.6f, 7.4f, 13.8f, 6.2f)
            lineTo(13.8f, 5.4f)
            // Ondas del agua
            moveTo(7.2f, 12.6f)
            curveTo(8.4f, 11.8f, 9.6f, 11.8f, 10.8f, 12.6f)
            curveTo(12.0f, 13.4f, 13.2f, 13.4f, 14.4f, 12.6f)
            curveTo(15.2f, 12.1f, 16.2f, 12.1f, 16.8f, 12.6f)
        }
    }

    fun jugos(): ImageVector = icono("jugos") {
        trazo {
            // The top flap's outer ends meet the box corners at y 8.0.
            moveTo(6.5f, 8.0f); lineTo(8.5f, 4.5f); lineTo(13.5f, 4.5f)
            lineTo(15.5f, 8.0f)                                       // tetrabrik
            rectR(6.5f, 8.0f, 15.5f, 21.0f, radius = 1.0f)
            moveTo(15.0f, 7.9f); lineTo(18.2f, 4.0f)                  // pitillo
            circulo(11.0f, 14.5f, 2.2f)                               // fruta
        }
    }

    fun energizantes(): ImageVector = icono("energizantes") {
        trazo {
            rectR(9.0f, 4.5f, 15.0f, 20.5f, radius = 1.2f)            // lata
            moveTo(9.0f, 7.0f); lineTo(15.0f, 7.0f)
            moveTo(13.0f, 10.0f); lineTo(10.8f, 13.6f); lineTo(12.4f, 13.6f)
            lineTo(11.1f, 16.8f)                                      // rayo
        }
    }

}
