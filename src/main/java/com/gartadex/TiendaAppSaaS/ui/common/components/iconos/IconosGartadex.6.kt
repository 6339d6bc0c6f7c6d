package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

// Product category icons: each one draws stroke paths and, where needed, filled dots.
object IconosGartadex {

    // =====================================================================
    //   Familias de iconos — 24×24
    // =====================================================================

    // ---------------------------------------------------------------------
    //   Composición: semillas
    // ---------------------------------------------------------------------
    val semillas: ImageVector = icono("Semillas") {
        trazo {
            // Semilla con hojas
            moveTo(12f, 4f)
            // The seed is mirrored about x = 12 (15/9, 15.4/8.6). Its tip at y = 20.2 lies below
            // where the leaves start at 19.6.
            curveTo(15f, 6f, 15.4f, 12f, 12f, 20.2f)
            curveTo(8.6f, 12f, 9f, 6f, 12f, 4f).close()
            moveTo(12f, 6f); lineTo(12f, 18f)
            moveTo(9.9f, 9f)
            curveTo(11.2f, 9.9f, 12.8f, 9.9f, 14.1f, 9f)
            moveTo(9.6f, 12f)
            curveTo(11.1f, 13f, 12.9f, 13f, 14.4f, 12f)
            moveTo(10.1f, 15f)
            curveTo(11.3f, 15.9f, 12.7f, 15.9f, 13.9f, 15f)
            moveTo(11.6f, 19.6f)
            curveTo(9.4f, 19.8f, 7f, 18f, 6.2f, 15f)
            curveTo(8.6f, 15.4f, 10.6f, 17f, 11.5f, 19.2f)
            moveTo(12.4f, 19.6f)
            curveTo(14.6f, 19.8f, 17f, 18f, 17.8f, 15f)
            curveTo(15.4f, 15.4f, 13.4f, 17f, 12.5f, 19.2f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: fertilizantes
    // ---------------------------------------------------------------------
    val fertilizantes: ImageVector = icono("Fertilizantes") {
        trazo {
            // Bolsa con hoja
            moveTo(6.9f, 8.5f); lineTo(5.7f, 5.3f)
            quadTo(8.6f, 6.5f, 9.7f, 8.5f)
            moveTo(17.1f, 8.5f); lineTo(18.3f, 5.3f)
            quadTo(15.4f, 6.5f, 14.3f, 8.5f)
            rectR(6f, 8.5f, 18f, 21f, 2f)
            moveTo(12.4f, 18f)
            curveTo(9.2f, 17.8f, 8.8f, 14f, 9.4f, 12.6f)
            curveTo(12.8f, 12.6f, 13.2f, 15.8f, 12.4f, 18f).close()
            moveTo(10.5f, 16.5f); lineTo(12.9f, 13.4f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: agroquimicos
    // ---------------------------------------------------------------------
    val agroquimicos: ImageVector = icono("Agroquimicos") {
        trazo {
            // Bidón con tapa y hoja
            rectR(9.8f, 4.5f, 14.2f, 7f, 0.6f)
            // The outline starts and ends at y = 7, the bottom of the cap rectangle, and is never
            // closed. The cap's lower edge fills that gap.
            moveTo(10f, 7f); lineTo(10f, 8.4f); lineTo(7.4f, 10.2f)
            quadTo(6.5f, 10.8f, 6.5f, 12f)
            lineTo(6.5f, 19.5f); quadTo(6.5f, 21f, 8f, 21f)
            lineTo(16f, 21f); quadTo(17.5f, 21f, 17.5f, 19.5f)
            lineTo(17.5f, 12f); quadTo(17.5f, 10.8f, 16.6f, 10.2f)
            lineTo(14f, 8.4f); lineTo(14f, 7f)
            moveTo(12.4f, 18f)
            curveTo(9.4f, 17.8f, 9f, 14.4f, 9.6f, 13f)
            curveTo(12.8f, 13f, 13.2f, 16f, 12.4f, 18f).close()
            moveTo(10.6f, 16.6f); lineTo(12.9f, 13.8f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: alimentoAnimal
    // ---------------------------------------------------------------------
    val alimentoAnimal: ImageVector = icono("AlimentoAnimal") {
        trazo {
            // Bolsa con granos
            moveTo(6.9f, 8.5f); lineTo(5.7f, 5.3f)
            quadTo(8.6f, 6.5f, 9.7f, 8.5f)
            moveTo(17.1f, 8.5f); lineTo(18.3f, 5.3f)
            quadTo(15.4f, 6.5f, 14.3f, 8.5f)
            rectR(6f, 8.5f, 18f, 21f, 2f)
        }
        relleno {
            circulo(12f, 16.8f, 1.6f)
            circulo(9.7f, 14.2f, 0.85f)
            circulo(12f, 13.3f, 0.85f)
            circulo(14.3f, 14.2f, 0.85f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: mascotas
    // ---------------------------------------------------------------------
    val mascotas: ImageVector = icono("Mascotas") {
        trazo {
            // Cara de perro con orejas
            moveTo(7.2f, 10.2f); curveTo(8f, 7.6f, 16f, 7.6f, 16.8f, 10.2f)
            curveTo(17.4f, 13.4f, 17f, 16.6f, 14.8f, 18.4f)
            curveTo(13.2f, 19.6f, 10.8f, 19.6f, 9.2f, 18.4f)
            curveTo(7f, 16.6f, 6.6f, 13.4f, 7.2f, 10.2f).close()
            moveTo(7.3f, 10f); curveTo(4.9f, 9.8f, 4.1f, 12.8f, 5.3f, 15.2f)
            quadTo(5.9f, 16.4f, 7f, 15.7f)
            moveTo(16.7f, 10f); curveTo(19.1f, 9.8f, 19.9f, 12.8f, 18.7f, 15.2f)
            quadTo(18.1f, 16.4f, 17f, 15.7f)
            // The nose dot at y = 15 with radius 0.9 ends at 15.9, so this line starts at its
            // lower edge.
            moveTo(12f, 15.8f); lineTo(12f, 16.9f)
        }
        relleno {
            circulo(10f, 12.4f, 0.7f)
            circulo(14f, 12.4f, 0.7f)
            circulo(12f, 15f, 0.9f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: repuestos
    // ---------------------------------------------------------------------
    val repuestos: ImageVector = icono("Repuestos") {
        trazo {
            // Pistón con biela
            rectR(6.5f, 4.5f, 17.5f, 10.5f, 1f)
            moveTo(6.5f, 6.7f); lineTo(17.5f, 6.7f)
            moveTo(6.5f, 8.5f); lineTo(17.5f, 8.5f)
            moveTo(8f, 10.5f); lineTo(8f, 13f)
            moveTo(16f, 10.5f); lineTo(16f, 13f)
            circulo(12f, 12.9f, 1.1f)
            circulo(15.4f, 19.5f, 1.7f)
        }
        // Biela con trazo más grueso
        trazo(2.4f) {
            // The rod starts about 1.1 from the wrist pin centre at (12, 12.9), which is that
            // circle's radius. It ends about 1.4 from the crank centre at (15.4, 19.5), inside its
            // 1.7 radius. Moving either circle means moving these endpoints too.
            moveTo(12.6f, 13.9f); lineTo(14.8f, 18.2f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: llantas
    // ---------------------------------------------------------------------
    val llantas: ImageVector = icono("Llantas") {
        trazo {
            // Llanta con rin y 5 tuercas
            circulo(12f, 12f, 8.4f)
            circulo(12f, 12f, 4.7f)
        }
        relleno {
            // The five dots sit about 2.7 from the centre (12, 12), mirrored about x = 12
            // (14.6/9.4, 13.6/10.4). That keeps them inside the inner rim of radius 4.7.
            circulo(12f, 9.3f, 0.6f)
            circulo(14.6f, 11.1f, 0.6f)
            circulo(13.6f, 14.2f, 0.6f)
            circulo(10.4f, 14.2f, 0.6f)
            circulo(9.4f, 11.1f, 0.6f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: lubricantes
    // ---------------------------------------------------------------------
    val lubricantes: ImageVector = icono("Lubricantes") {
        trazo {
            // Aceitera con pico
            moveTo(4.5f, 19.6f); lineTo(4.5f, 16f)
            quadTo(4.5f, 13.2f, 8.5f, 13.2f)
            quadTo(12.5f, 13.2f, 12.5f, 16f)
            lineTo(12.5f, 19.6f).close()
            // The neck spans 6.9..10.1, centred on 8.5, which is the middle of the body 4.5..12.5.
            // Its bottom edge at 13.2 meets the top of the body's arc.
            rectR(6.9f, 10.6f, 10.1f, 13.2f, 0.5f)
            moveTo(10.5f, 12.6f); lineTo(19.2f, 5.4f)
        }
        relleno {
            // The drop sits just below and right of the spout tip at (19.2, 5.4).
            circulo(19.9f, 8.6f, 0.8f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: celulares
    // ---------------------------------------------------------------------
    val celulares: ImageVector = icono("Celulares") {
        trazo {
            rectR(7.5f, 3.5f, 16.5f, 20.5f, 2f)
            // The slot 10.5..13.5 is centred on the body, which spans 7.5..16.5.
            moveTo(10.5f, 6f); lineTo(13.5f, 6f)
        }
        relleno {
            circulo(12f, 17.9f, 0.8f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: computo
    // ---------------------------------------------------------------------
    val computo: ImageVector = icono("Computo") {
        trazo {
            // Portátil con base
            rectR(6f, 5.5f, 18f, 14.5f, 1f)
            // The base flares symmetrically about x = 12, from the screen edges at 6 and 18 out to
            // 4.2 and 19.8.
            moveTo(6f, 14.5f); lineTo(4.2f, 17.4f)
            quadTo(3.7f, 18.3f, 4.8f, 18.3f); lineTo(19.2f, 18.3f)
            quadTo(20.3f, 18.3f, 19.8f, 17.4f); lineTo(18f, 14.5f)
            moveTo(10.6f, 16.6f); lineTo(13.4f, 16.6f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: electronica
    // ---------------------------------------------------------------------
    val electronica: ImageVector = icono("Electronica") {
        trazo {
            // Chip electrónico con patitas
            rectR(8f, 8f, 16f, 16f, 1f)
            rectR(10.7f, 10.7f, 13.3f, 13.3f, 0.4f)
            // The pins sit at 12 ± 2.1 on every side and reach 2.4 past the body edge (8 → 5.6, 16
            // → 18.4). The inner square is 12 ± 1.3.
            moveTo(9.9f, 8f); lineTo(9.9f, 5.6f)
            moveTo(12f, 8f); lineTo(12f, 5.6f)
            moveTo(14.1f, 8f); lineTo(14.1f, 5.6f)
            moveTo(9.9f, 16f); lineTo(9.9f, 18.4f)
            moveTo(12f, 16f); lineTo(12f, 18.4f)
            moveTo(14.1f, 16f); lineTo(14.1f, 18.4f)
            moveTo(8f, 9.9f); lineTo(5.6f, 9.9f)
            moveTo(8f, 12f); lineTo(5.6f, 12f)
            moveTo(8f, 14.1f); lineTo(5.6f, 14.1f)
            moveTo(16f, 9.9f); lineTo(18.4f, 9.9f)
            moveTo(16f, 12f); lineTo(18.4f, 12f)
            moveTo(16f, 14.1f); lineTo(18.4f, 14.1f)
        }
    }

    // ---------------------------------------------------------------------
    //   Composición: audioVideo
    // ---------------------------------------------------------------------
    val audioVideo: ImageVector = icono("AudioVideo") {
        trazo {
            // Parlante con ondas
            rectR(5f, 4.5f, 14.5f, 19.5f, 1.5f)
            circulo(9.75f, 8.3f, 1.2f)
            circulo(9.75f, 14.6f, 2.9f)
            moveTo(17f, 10.2f); quadTo(18.6f, 12f, 17f, 13.8f)
            moveTo(19f, 8.3f); quadTo(21.6f, 12f, 19f, 15.7f)
        }
        relleno {
            // This dot shares the woofer's centre (9.75, 14.6).
            circulo(9.75f, 14.6f, 0.6f)
        }
    }
}
