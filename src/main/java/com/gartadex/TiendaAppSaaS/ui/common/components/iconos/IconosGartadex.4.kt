package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Every val here is built once, on first access to the object, so all the icon lists are created
 * together with gasCilindro.
 */
object IconosGartadex {

    // -----------------------------------------------------------------------
    // GAS PERSONALIZADO — "cilindro + llama"
    // -----------------------------------------------------------------------

    val gasCilindro: ImageVector = icono("gas_cilindro") {
        trazo(0f) {
            // llama con gota
            moveTo(12f, 3.5f)
            // The flame's lowest point is about y=10.9 (0.125·10 + 0.75·11.2 + 0.125·10), which
            // keeps it just above the cylinder's top edge at y=11.
            curveTo(9.8f, 6.4f, 9.3f, 8.2f, 10.3f, 10.0f)
            curveTo(11.0f, 11.2f, 12.6f, 11.2f, 13.3f, 10.0f)
            curveTo(14.3f, 8.2f, 13.8f, 6.4f, 12f, 3.5f)
            // cilindro
            rectR(8f, 11f, 16f, 20.6f, 1.8f)
            // This inner drop mirrors around x=12 and ends back at (12, 14.3), so its outline
            // meets without close().
            moveTo(12f, 14.3f)
            curveTo(11.1f, 14.3f, 10.4f, 15.2f, 10.6f, 16.4f)
            curveTo(10.8f, 17.5f, 11.6f, 18.2f, 12f, 18.9f)
            curveTo(12.4f, 18.2f, 13.2f, 17.5f, 13.4f, 16.4f)
            curveTo(13.6f, 15.2f, 12.9f, 14.3f, 12f, 14.3f)
        }
    }

    /** Iconos por departamento (base). */
    val departamentos: List<IconoCatalogoItem> = icnDepartamentos()

    /** Iconos comunes para categorías de Farmacia. */
    val categoriasFarmacia: List<IconoCatalogoItem> = icnCategoriasFarmacia()

    /** Iconos comunes para categorías de gran consumo (Bebidas y Abarrotes). */
    val categoriasBebidasAbarrotes: List<IconoCatalogoItem> = icnCategoriasBebidasAbarrotes()

    /** Iconos comunes para categorías de Despensa. */
    val categoriasDespensa: List<IconoCatalogoItem> = icnCategoriasDespensa()

    /** Iconos comunes para categorías de Limpieza y Varios. */
    val categoriasLimpiezaVarios: List<IconoCatalogoItem> = icnCategoriasLimpiezaVarios()

    // =========================================================================
    // Farmacia, cuidado personal, abarrotes, lácteos, limpieza y carnes.
    // =========================================================================

    private fun ImageVector.Builder.medicamentosIcono() = trazo {
        rectR(8.5f, 3.5f, 15.5f, 7.5f, 0.8f)
        rectR(7f, 7.5f, 17f, 21f, 1.5f)
        // The cross is centred at (12, 14) with arms 2.5 each way, near the body's midpoint of
        // 14.25.
        moveTo(12f, 11.5f); lineTo(12f, 16.5f)
        moveTo(9.5f, 14f); lineTo(14.5f, 14f)
    }

    private fun ImageVector.Builder.cuidadoPersonalIcono() = trazo {
        rectR(4.5f, 11f, 19.5f, 19f, 3f)
        moveTo(8f, 15f); lineTo(16f, 15f)
        circulo(9f, 7f, 1.2f)
        circulo(13.5f, 5f, 1.7f)
        circulo(17.2f, 7.8f, 1.0f)
    }

    private fun ImageVector.Builder.vitaminasIcono() = trazo {
        rectR(9f, 4.5f, 15f, 8.5f, 0.8f)
        rectR(6.5f, 8.5f, 17.5f, 21f, 2f)
        moveTo(12.5f, 18f)
        curveTo(9f, 17.8f, 8.6f, 13.8f, 9.2f, 12.4f)
        curveTo(12.8f, 12.4f, 13.2f, 15.8f, 12.5f, 18f)
        close()
        moveTo(10.4f, 16.4f); lineTo(12.9f, 13.2f)
    }

    private fun ImageVector.Builder.bebidasIcono() = trazo {
        rectR(9.8f, 3f, 14.2f, 5f, 0.5f)
        moveTo(10.4f, 5f); lineTo(10.4f, 8.2f)
        curveTo(10.4f, 9.8f, 8.4f, 10.4f, 8.4f, 12.4f)
        lineTo(8.4f, 19.6f); quadTo(8.4f, 21f, 9.8f, 21f)
        lineTo(14.2f, 21f); quadTo(15.6f, 21f, 15.6f, 19.6f)
        lineTo(15.6f, 12.4f)
        curveTo(15.6f, 10.4f, 13.6f, 9.8f, 13.6f, 8.2f)
        // The path stops at (13.6, 5) without close(), which leaves the neck open where it meets
        // the cap's lower edge at y=5.
        lineTo(13.6f, 5f)
        moveTo(10.2f, 14f); lineTo(13.8f, 14f)
        moveTo(10.2f, 16.5f); lineTo(13.8f, 16.5f)
    }

    private fun ImageVector.Builder.granosBasicosIcono() {
        trazo {
            rectR(6.5f, 7f, 17.5f, 9.5f, 1f)
            moveTo(7f, 9.5f)
            curveTo(6.2f, 13f, 6.2f, 16.5f, 7f, 19.4f)
            quadTo(7.4f, 21f, 9.2f, 21f); lineTo(14.8f, 21f); quadTo(16.6f, 21f, 17f, 19.4f)
            curveTo(17.8f, 16.5f, 17.8f, 13f, 17f, 9.5f)
        }
        // Dots added after the outline paint over it. This needs two groups, so the function uses
        // a block body rather than `=`.
        relleno {
            circulo(10f, 13.5f, 0.9f)
            circulo(14f, 13.5f, 0.9f)
            circulo(12f, 16.5f, 0.9f)
        }
    }

    private fun ImageVector.Builder.enlatadosIcono() = trazo {
        moveTo(7f, 6.5f)
        curveTo(7f, 4.9f, 17f, 4.9f, 17f, 6.5f)
        curveTo(17f, 8.1f, 7f, 8.1f, 7f, 6.5f)
        close()
        moveTo(7f, 6.5f); lineTo(7f, 19f)
        moveTo(17f, 6.5f); lineTo(17f, 19f)
        moveTo(7f, 19f)
        // Only the front arc of the bottom rim is drawn. The top rim above is a full closed
        // ellipse.
        curveTo(7f, 20.6f, 17f, 20.6f, 17f, 19f)
        moveTo(7f, 11f); lineTo(17f, 11f)
        moveTo(7f, 15.5f); lineTo(17f, 15.5f)
    }

    private fun ImageVector.Builder.snacksIcono() = trazo {
        moveTo(7f, 6f); lineTo(9.5f, 4.6f); lineTo(12f, 6f); lineTo(14.5f, 4.6f); lineTo(17f, 6f)
        lineTo(17.6f, 19.4f); quadTo(17.7f, 21f, 16.2f, 21f); lineTo(7.8f, 21f)
        quadTo(6.3f, 21f, 6.4f, 19.4f); close()
        circulo(12f, 13.5f, 2.4f)
    }

    private fun ImageVector.Builder.lacteosIcono() = trazo {
        moveTo(6.5f, 9f); lineTo(9f, 4.5f); lineTo(15f, 4.5f); lineTo(17.5f, 9f); lineTo(17.5f, 20f)
        quadTo(17.5f, 21f, 16.5f, 21f); lineTo(7.5f, 21f)
        quadTo(6.5f, 21f, 6.5f, 20f); close()
        moveTo(6.5f, 9f); lineTo(17.5f, 9f)
        moveTo(12f, 12.5f)
        curveTo(13.7f, 15f, 13.6f, 17.4f, 12f, 17.4f)
        curveTo(10.4f, 17.4f, 10.3f, 15f, 12f, 12.5f)
        close()
    }

    private fun ImageVector.Builder.limpiezaHogarIcono() = trazo {
        rectR(9f, 4f, 14f, 7.2f, 0.8f)
        moveTo(14f, 4.9f); lineTo(17f, 4.9f); lineTo(17f, 6.3f); lineTo(14f, 6.3f)
        moveTo(9f, 7.2f)
        curveTo(7.8f, 7.6f, 7.6f, 9.4f, 8.8f, 10.2f)
        moveTo(11.2f, 7.2f); lineTo(11.2f, 10.5f); lineTo(8.2f, 12.2f)
        quadTo(7.2f, 12.8f, 7.2f, 14f); lineTo(7.2f, 19.6f); quadTo(7.2f, 21f, 8.6f, 21f)
        lineTo(15.4f, 21f); quadTo(16.8f, 21f, 16.8f, 19.6f)
        lineTo(16.8f, 14f)
        // The path ends at y=7.2, the nozzle head's lower edge, so the neck stays open into the
        // head.
        quadTo(16.8f, 12.8f, 15.8f, 12.2f); lineTo(12.8f, 10.5f); lineTo(12.8f, 7.2f)
    }

    private fun ImageVector.Builder.resIcono() {
        trazo {
            moveTo(8.5f, 9.5f)
            curveTo(8.5f, 7.5f, 15.5f, 7.5f, 15.5f, 9.5f)
            lineTo(15.8f, 13.8f); curveTo(15.8f, 17.4f, 14.1f, 19.6f, 12f, 19.6f)
            curveTo(9.9f, 19.6f, 8.2f, 17.4f, 8.2f, 13.8f)
            close()
            // The horns mirror around x=12 (8.6↔15.4, 6.4↔17.6), like the face dots below.
            moveTo(8.6f, 8.4f)
            curveTo(6.4f, 8.2f, 5.2f, 6.6f, 5.4f, 4.6f)
            curveTo(7.6f, 4.8f, 8.8f, 6.2f, 8.9f, 8f)
            moveTo(15.4f, 8.4f)
            curveTo(17.6f, 8.2f, 18.8f, 6.6f, 18.6f, 4.6f)
            curveTo(16.4f, 4.8f, 15.2f, 6.2f, 15.1f, 8f)
        }
        relleno {
            circulo(10.6f, 16.6f, 0.6f)
            circulo(13.4f, 16.6f, 0.6f)
            circulo(10.2f, 11.4f, 0.6f)
            circulo(13.8f, 11.4f, 0.6f)
        }
    }

    private fun ImageVector.Builder.cerdoIcono() {
        trazo {
            circulo(12f, 12.8f, 6.2f)
            moveTo(7.6f, 8.6f)
            curveTo(6.4f, 7.4f, 6.2f, 5.8f, 6.8f, 4.6f)
            curveTo(8.4f, 5f, 9.6f, 6f, 10f, 7.2f)
            moveTo(16.4f, 8.6f)
            curveTo(17.6f, 7.4f, 17.8f, 5.8f, 17.2f, 4.6f)
            curveTo(15.6f, 5f, 14.4f, 6f, 14f, 7.2f)
            rectR(9.5f, 11.6f, 14.5f, 15f, 1.6f)
        }
        relleno {
            circulo(11f, 13.3f, 0.55f)
            circulo(13f, 13.3f, 0.55f)
            circulo(9.5f, 10f, 0.65f)
            circulo(14.5f, 10f, 0.65f)
        }
    }

    private fun ImageVector.Builder.polloIcono() = trazo {
        circulo(9.5f, 9f, 5.5f)
        moveTo(13.6f, 12.4f); lineTo(17.1f, 15.9f)
        moveTo(12.4f, 13.6f); lineTo(15.9f, 17.1f)
        circulo(18.4f, 16.4f, 1.3f)
        circulo(16.4f, 18.4f, 1.3f)
    }

    private fun ImageVector.Builder.embutidosIcono() = trazo {
        // A radius of 2.75 is half of the 5.5 height (15.5 − 10), so both ends round fully. The
        // second link starts at x=12, where the first ends, so the two touch.
        rectR(3.5f, 10f, 12f, 15.5f, 2.75f)
        rectR(12f, 10f, 20.5f, 15.5f, 2.75f)
        moveTo(6.5f, 11.6f); lineTo(7.6f, 13.9f)
        moveTo(15f, 11.6f); lineTo(16.1f, 13.9f)
    }

}
