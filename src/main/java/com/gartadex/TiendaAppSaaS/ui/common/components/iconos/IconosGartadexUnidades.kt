package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Iconos para unidades de venta: piezas, packs, bultos, pesos.
 */
object IconosGartadexUnidades {

    // --- Piezas ---

    /** Unidad suelta. Nuclear: construccion isometrica del cubo. */
    val unidad: ImageVector = icono("unidad") {
        trazo {
            // contorno hexagonal
            moveTo(12f, 4.5f); lineTo(18.5f, 8f); lineTo(18.5f, 16f); lineTo(12f, 19.5f)
            lineTo(5.5f, 16f); lineTo(5.5f, 8f); close()
            // aristas interiores: V central + vertical
            moveTo(5.5f, 8f); lineTo(12f, 11.5f); moveTo(18.5f, 8f); lineTo(12f, 11.5f)
            moveTo(12f, 11.5f); lineTo(12f, 19.5f)
        }
    }

    /** Par: dos elementos juntos. Nuclear: dos piezas superpuestas. */
    val par: ImageVector = icono("par") {
        trazo {
            rectR(4.5f, 9.5f, 13f, 18f, r = 1f)       // frente
            // The back piece starts on the front's right edge (x 13) and ends on its top edge (y
            // 9.5). It is never closed, so only the part not covered by the front is outlined.
            moveTo(13f, 14.5f); lineTo(19.5f, 14.5f)   // techo trasero
            lineTo(19.5f, 6f); lineTo(11f, 6f)
            lineTo(11f, 9.5f)                           // cierra techo
        }
    }

    /** Docena: doce unidades (4x3). Nuclear: marco + puntos. */
    val docena: ImageVector = icono("docena") {
        trazo { rectR(4f, 7f, 20f, 17f, r = 1.5f) }
        relleno {
            // Four columns about 3.3 apart times three rows 2.5 apart give the 12 dots. With
            // radius 0.8 they stay inside the frame, which runs 4 to 20 across and 7 to 17 down.
            val grid = listOf(7f, 10.3f, 13.6f, 17f)
            val filas = listOf(9.5f, 12f, 14.5f)
            filas.forEach { y -> grid.forEach { x -> circulo(x, y, 0.8f) } }
        }
    }

    // --- Empaques ---

    /** Caja de carton con cinta. Nuclear: rectangulo con banda. */
    val caja: ImageVector = icono("caja") {
        trazo {
            rectR(4.5f, 7f, 19.5f, 19.5f, r = 1f)
            moveTo(4.5f, 10.5f); lineTo(19.5f, 10.5f)   // banda horizontal
            moveTo(12f, 7f); lineTo(12f, 10.5f)         // cinta vista encima
        }
    }

    /** Cajita abierta. Nuclear: solapas abatidas. */
    val cajita: ImageVector = icono("cajita") {
        trazo {
            rectR(6f, 11f, 18f, 20f, r = 1f)
            // solapas laterales abatidas
            moveTo(6f, 11f); lineTo(4f, 8f)
            moveTo(18f, 11f); lineTo(20f, 8f)
            // dos solapas delanteras
            moveTo(9f, 11f); lineTo(10.5f, 8.5f)
            moveTo(15f, 11f); lineTo(13.5f, 8.5f)
        }
    }

    /** Fardo: bulto de ropa. Nuclear: amarres en cruz. */
    val fardo: ImageVector = icono("fardo") {
        trazo {
            rectR(4f, 8f, 20f, 18.5f, r = 1.5f)
            moveTo(9f, 8f); lineTo(9f, 18.5f)          // amarre vertical a la vista
            moveTo(15f, 8f); lineTo(15f, 18.5f)
            moveTo(4f, 13.2f); lineTo(20f, 13.2f)       // ceñidor horizontal
        }
    }

    /** Tarima: pallet con carga apilada. Nuclear: tablas + carga sobre ella. */
    val tarima: ImageVector = icono("tarima") {
        trazo {
            // carga superior (cajas)
            rectR(6f, 8.5f, 13f, 15.5f, r = 0.6f)
            rectR(13f, 10.5f, 18f, 15.5f, r = 0.6f)
            // plataforma con tabla central
            rectR(3.5f, 15.5f, 20.5f, 17.5f, r = 0.4f)
            moveTo(6f, 17.5f); lineTo(6f, 20.5f)
            moveTo(12f, 17.5f); lineTo(12f, 20.5f)
            moveTo(18f, 17.5f); lineTo(18f, 20.5f)
            moveTo(3.5f, 20.5f); lineTo(20.5f, 20.5f)
        }
    }

    // --- Pesos ---

    /** Libra: pesa clasica. Nuclear: asa arriba + cuerpo + etiqueta. */
    val libra: ImageVector = icono("libra") {
        trazo {
            moveTo(9.8f, 10.5f); lineTo(9.8f, 8f); quadTo(9.8f, 5.5f, 12f, 5.5f); quadTo(14.2f, 5.5f, 14.2f, 8f); lineTo(14.2f, 10.5f) // asa
            // close() returns to this moveTo at 7,10.5, not to the start of the handle. The body
            // closes on its own while the handle stays an open arch. The body widens from 10 units
            // across at the top to 13 at the bottom.
            moveTo(7f, 10.5f); lineTo(17f, 10.5f); lineTo(18.5f, 19.5f)
            quadTo(18.6f, 20.5f, 17.5f, 20.5f); lineTo(6.5f, 20.5f)
            quadTo(5.4f, 20.5f, 5.5f, 19.5f); close()
            moveTo(9f, 15.5f); lineTo(15f, 15.5f)     // etiqueta
        }
    }

    /** Onza: mini pesa. Nuclear: mas pequena y compacta que libra. */
    val onza: ImageVector = icono("onza") {
        trazo {
            moveTo(10.6f, 12.5f); lineTo(10.6f, 10.8f); quadTo(10.6f, 9f, 12f, 9f); quadTo(13.4f, 9f, 13.4f, 10.8f); lineTo(13.4f, 12.5f)
            // Same construction as libra, scaled down. The handle is 2.8 wide instead of 4.4, and
            // the body is 6 wide at the top instead of 10, with no label line.
            moveTo(9f, 12.5f); lineTo(15f, 12.5f); lineTo(16f, 19.5f)
            quadTo(16.1f, 20.4f, 15.1f, 20.4f); lineTo(8.9f, 20.4f)
            quadTo(7.9f, 20.4f, 8f, 19.5f); close()
        }
    }

    /** Quintal: costal amarrado. Nuclear: cuello amarrado + costal. */
    val quintal: ImageVector = icono("quintal") {
        trazo {
            // cuello amarrado
            rectR(7.5f, 5.5f, 16.5f, 9f, r = 1f)
            // costal abombado
            moveTo(6.6f, 9f); curveTo(5.4f, 12.5f, 5.4f, 16.5f, 6.2f, 19.4f)
            quadTo(6.6f, 21f, 8.4f, 21f); lineTo(15.6f, 21f)
            quadTo(17.4f, 21f, 17.8f, 19.4f); curveTo(18.6f, 16.5f, 18.6f, 12.5f, 17.4f, 9f)
            // marca horizontal (pliegue)
            moveTo(9f, 13.5f); lineTo(15f, 13.5f)
            moveTo(9f, 16.5f); lineTo(15f, 16.5f)
        }
    }

    // --- Volumenes ---

    /** Litro: jarra con asa y pico. Nuclear: forma de jarra. */
    val litro: ImageVector = icono("litro") {
        trazo {
            // cuerpo
            moveTo(7f, 6.5f); lineTo(16f, 6.5f); lineTo(16f, 19f)
            quadTo(16f, 20.5f, 14.5f, 20.5f); lineTo(8.5f, 20.5f)
            quadTo(7f, 20.5f, 7f, 19f); close()
            // pico
            moveTo(7f, 6.5f); lineTo(5.3f, 8.3f); lineTo(7f, 9.6f)
            // asa
            moveTo(16f, 9f); curveTo(19f, 9f, 19f, 15f, 16f, 15f)
            // graduaciones laterales (tres marcas)
            moveTo(13f, 10f); lineTo(16f, 10f)
            moveTo(13f, 13f); lineTo(16f, 13f)
            moveTo(13f, 16f); lineTo(16f, 16f)
        }
    }

    /** Galon/Bidon de agua. Nuclear: cuello pequeno + cuerpo plano con asa. */
    val galon: ImageVector = icono("galon") {
        trazo {
            // tapa
            rectR(8.6f, 3.8f, 12.4f, 6f, r = 0.5f)
            // This path runs from the cap down around the body and back up to 12.2,6 without
            // close(). The cap's bottom edge at y 6, spanning 8.6 to 12.4, is the line across both
            // ends.
            moveTo(8.8f, 6f); lineTo(8.8f, 7.2f)
            // cuerpo plano con hombros
            lineTo(6.8f, 9f); quadTo(6f, 9.7f, 6f, 10.9f)
            lineTo(6f, 19.4f); quadTo(6f, 21f, 7.6f, 21f)
            lineTo(16.4f, 21f); quadTo(18f, 21f, 18f, 19.4f)
            lineTo(18f, 11f); quadTo(18f, 9.4f, 16.4f, 8.8f)
            lineTo(12.2f, 7.2f); lineTo(12.2f, 6f)
            // asa vista de frente
            rectR(12.8f, 10.2f, 15.8f, 13.8f, r = 1.2f)
        }
    }

    // --- Empaques de consumo ---

    /** Bolsa: con asas curvadas. Nuclear: asas altas (signo de bolsa). */
    val bolsa: ImageVector = icono("bolsa") {
        trazo {
            rectR(6f, 9.5f, 18f, 20.5f, r = 1.2f)
            moveTo(8.6f, 9.5f); lineTo(8.6f, 7.8f); quadTo(8.6f, 6f, 10f, 6f); quadTo(11.4f, 6f, 11.4f, 7.8f); lineTo(11.4f, 9.5f)
            // The two handles are the same shape, centred at x 10 and x 14.
            moveTo(12.6f, 9.5f); lineTo(12.6f, 7.8f); quadTo(12.6f, 6f, 14f, 6f); quadTo(15.4f, 6f, 15.4f, 7.8f); lineTo(15.4f, 9.5f)
        }
    }

    /** Six-pack: latas abrazadas. Nuclear: asa de plastico sobre las latas. */
    val sixpack: ImageVector = icono("sixpack") {
        trazo {
            rectR(4.5f, 9f, 9.5f, 20f, r = 0.8f)
            rectR(9.5f, 9f, 14.5f, 20f, r = 0.8f)
            rectR(14.5f, 9f, 19.5f, 20f, r = 0.8f)
            moveTo(4.5f, 11.5f); lineTo(19.5f, 11.5f)   // linea de amarre
            // The three cans are each 5 wide and share edges at 9.5 and 14.5. The handle spans
            // exactly the middle can.
            moveTo(9.5f, 9f); curveTo(10f, 6f, 14f, 6f, 14.5f, 9f)     // asa superior
        }
    }

    /** Rollo: bobina con eje. Nuclear: vista lateral del cilindro. */
    val rollo: ImageVector = icono("rollo") {
        trazo {
            // The left end is a full closed loop built from two curves. The right end uses one
            // outward curve only, so just its visible half is drawn.
            moveTo(6f, 7f); curveTo(4.3f, 7f, 4.3f, 17f, 6f, 17f); curveTo(7.7f, 17f, 7.7f, 7f, 6f, 7f); close()
            moveTo(6f, 7f); lineTo(17f, 7f)
            moveTo(6f, 17f); lineTo(17f, 17f)
            moveTo(17f, 7f); curveTo(18.7f, 7f, 18.7f, 17f, 17f, 17f)
            moveTo(17f, 17f); lineTo(21f, 17f)      // eje sobresaliendo
        }
    }

    /** Arroba: pesa clasica. Nuclear: cuerpo + aro superior. */
    val arroba: ImageVector = icono("arroba") {
        trazo {
            circulo(12f, 14f, 5.5f)                 // cuerpo de la pesa
            moveTo(8.6f, 10.4f)
            quadTo(8f, 6f, 12f, 6f)
            quadTo(16f, 6f, 15.4f, 10.4f)           // aro del gancho
        }
    }

    // --- Gastronomia ---

    /** Bandeja con cupula. Nuclear: gran curva de la cupula. */
    val bandeja: ImageVector = icono("bandeja") {
        trazo {
            // cupula
            moveTo(4f, 10f)
            // The two curves mirror each other about y 10 and meet at x 4 and x 20, forming a
            // closed lens for the dome.
            curveTo(4f, 8.4f, 20f, 8.4f, 20f, 10f)
            curveTo(20f, 11.6f, 4f, 11.6f, 4f, 10f)
            close()
            // base apoyada en patas cortas
            moveTo(4.6f, 10.8f)
            lineTo(5.6f, 15.5f); quadTo(5.8f, 16.8f, 7.2f, 16.8f)
            lineTo(16.8f, 16.8f); quadTo(18.2f, 16.8f, 18.4f, 15.5f)
            lineTo(19.4f, 10.8f)
        }
    }

    // --- Farmacia ---

    /** Blister: placa con cavidades. Nuclear: cuadricula 2x3 de pastillas. */
    val blister: ImageVector = icono("blister") {
        trazo {
            rectR(7.5f, 4f, 16.5f, 20f, r = 1.2f)
            // Two columns times three rows give six cavities. The columns sit 1.8 either side of x
            // 12 and the rows 4.7 apart. With radius 1.3 the lowest reaches 18, inside the plate's
            // bottom at 20.
            val cx = listOf(10.2f, 13.8f)
            val cy = listOf(7.3f, 12f, 16.7f)
            cy.forEach { y -> cx.forEach { x -> circulo(x, y, 1.3f) } }
        }
    }

    // --- Conservas ---

    /** Bote sin etiqueta: lata con tapa. Nuclear: cilindro con tapa ancha. */
    val bote: ImageVector = icono("bote") {
        trazo {
            // tapa
            rectR(7f, 5.5f, 17f, 8.5f, r = 1f)
            // cuerpo cilindrico
            moveTo(8f, 8.5f); lineTo(8f, 19.3f); quadTo(8f, 20.7f, 9.5f, 20.7f)
            lineTo(14.5f, 20.7f); quadTo(16f, 20.7f, 16f, 19.3f); lineTo(16f, 8.5f)
            // anillo central (simula etiqueta vacia)
            moveTo(8f, 12f); lineTo(16f, 12f)
            moveTo(8f, 16.5f); lineTo(16f, 16.5f)
        }
    }

    // --- Formatos comerciales ---

    /** Ciento: pila de cajas. Nuclear: tres cajas apiladas. */
    val ciento: ImageVector = icono("ciento") {
        trazo {
            // The lower boxes meet at x 12. The top box is centred on 12 and rests on their top
            // edge at y 13.
            rectR(4.5f, 13f, 12f, 19.5f, r = 0.8f)
            rectR(12f, 13f, 19.5f, 19.5f, r = 0.8f)
            rectR(8.2f, 6.5f, 15.8f, 13f, r = 0.8f) // caja superior desplazada
        }
    }

    // --- Envases y contenedores ---

    /** Cubeta: balde de plastico con manija. Nuclear: arco sobre el borde. */
    val cubeta: ImageVector = icono("cubeta") {
        trazo {
            // borde superior
            moveTo(5.5f, 9f); lineTo(18.5f, 9f)
            // cuerpo trapezoidal invertido (mas ancho arriba)
            lineTo(17f, 19.5f); quadTo(16.9f, 20.5f, 15.8f, 20.5f)
            lineTo(8.2f, 20.5f); quadTo(7.1f, 20.5f, 7f, 19.5f)
            close()
            // arco del asa
            moveTo(5.5f, 9f); quadTo(12f, 3.5f, 18.5f, 9f)
        }
    }

    /** Dispensador: bomba de envase. Nuclear: tubo de dispensacion central. */
    val dispensador: ImageVector = icono("dispensador") {
        trazo {
            // bomba compacta
            rectR(10.8f, 4.6f, 13.2f, 6.4f, r = 0.4f) // cabezal de la bomba
            moveTo(12f, 6.4f); lineTo(12f, 9.6f)       // tubo central
            // boton de empuje
            moveTo(12f, 6.4f); lineTo(16f, 6.4f)
            moveTo(16f, 6.4f); lineTo(16f, 8.2f)
            // envase cuadrado
            rectR(8f, 9.6f, 16f, 20.5f, r = 1.2f)
            // etiqueta
            rectR(9.8f, 12.5f, 14.2f, 17f, r = 0.8f)
        }
    }

    /** Expendedor: dist. de golosinas con mecanismo. Nuclear: puentes horizontales con esferas. */
    val expendedor: ImageVector = icono("expendedor") {
        trazo {
            moveTo(5f, 9f); lineTo(9f, 6.5f); lineTo(19f, 6.5f)
            lineTo(19f, 19.5f); quadTo(19f, 20.5f, 18f, 20.5f)
            lineTo(6f, 20.5f); quadTo(5f, 20.5f, 5f, 19.5f); close()
            // crucero de soporte
            moveTo(5f, 12.5f); lineTo(19f, 12.5f)
        }
        relleno {
            // tres esferas de dulce a la vista
            circulo(9f, 16.5f, 1f); circulo(12.5f, 16.5f, 1f); circulo(16f, 16.5f, 1f)
        }
    }

    /** Frasco de vidrio con tapa. Nuclear: cilindro fortificado. */
    val frasco: ImageVector = icono("frasco") {
        trazo {
            rectR(8.5f, 4.5f, 15.5f, 7f, r = 0.6f)    // tapa roscada
            moveTo(9.5f, 7f); lineTo(9.5f, 8.5f)       // cuello
            moveTo(14.5f, 7f); lineTo(14.5f, 8.5f)
            moveTo(9.5f, 8.5f); quadTo(7f, 9.3f, 7f, 11.5f)
            lineTo(7f, 18.5f); quadTo(7f, 20.5f, 9f, 20.5f)
            lineTo(15f, 20.5f); quadTo(17f, 20.5f, 17f, 18.5f)
            lineTo(17f, 11.5f); quadTo(17f, 9.3f, 14.5f, 8.5f)
        }
    }

    /** Metro: regla plegable. Nuclear: varas en zigzag. */
    val metro: ImageVector = icono("metro") {
        trazo(peso = 2.6f) {
            moveTo(5.5f, 19.5f); lineTo(9.5f, 6.5f)    // vara 1
            moveTo(9.5f, 6.5f); lineTo(13.5f, 19.5f)
            moveTo(13.5f, 19.5f); lineTo(17.5f, 6.5f)
        }
        // The dots lie exactly on the two inner joints of the zigzag, 9.5,6.5 and 13.5,19.5, where
        // separately started strokes meet. Each rod spans 4 units across and 13 down.
        relleno { circulo(9.5f, 6.5f, 0.7f); circulo(13.5f, 19.5f, 0.7f) }
    }

    /** Pack empaquetado: multiunidad. Nuclear: bandeja del pack. */
    val pack: ImageVector = icono("pack") {
        trazo {
            rectR(4.5f, 10f, 19.5f, 20.5f, r = 1.2f)
            // tres botellas como insinuacion
            moveTo(7f, 10f); lineTo(7f, 8f); quadTo(7f, 7f, 8f, 7f); quadTo(9f, 7f, 9f, 8f); lineTo(9f, 10f)
            // Each bottle neck is 2 wide, centred at 8, 12 and 16.
            moveTo(11f, 10f); lineTo(11f, 8f); quadTo(11f, 7f, 12f, 7f); quadTo(13f, 7f, 13f, 8f); lineTo(13f, 10f)
            moveTo(15f, 10f); lineTo(15f, 8f); quadTo(15f, 7f, 16f, 7f); quadTo(17f, 7f, 17f, 8f); lineTo(17f, 10f)
        }
    }

    /** Pichel: jarra con boca. Nuclear: borde vertido. */
    val pichel: ImageVector = icono("pichel") {
        trazo {
            moveTo(6.5f, 7.5f); lineTo(15f, 7.5f)
            lineTo(15f, 19f); quadTo(15f, 20.5f, 13.5f, 20.5f)
            lineTo(8f, 20.5f); quadTo(6.5f, 20.5f, 6.5f, 19f)
            close()
            // borde vertido
            moveTo(6.5f, 7.5f); lineTo(4.8f, 9.2f); lineTo(6.5f, 10.4f)
            // asa lateral
            moveTo(15f, 9.5f); curveTo(18.5f, 9.5f, 18.5f, 16f, 15f, 16f)
        }
    }

    /** Redecita: malla de cebolla. Nuclear: malla diagonal + nudo. */
    val redecita: ImageVector = icono("redecita") {
        trazo {
            moveTo(12f, 7f)
            curveTo(7.5f, 8f, 6f, 12f, 6.5f, 15.5f)
            quadTo(7f, 20.5f, 12f, 20.5f)
            quadTo(17f, 20.5f, 17.5f, 15.5f)
            curveTo(18f, 12f, 16.5f, 8f, 12f, 7f)
            close()
            moveTo(12f, 7f); lineTo(12f, 5.2f)           // nudo superior
            // diagonales de malla
            moveTo(8.5f, 10.5f); lineTo(15f, 17f)
            moveTo(11.5f, 8.5f); lineTo(16.5f, 13.5f)
            // This pair mirrors the first pair about x 12 (8.5 against 15.5, 15 against 9), so the
            // diagonals cross into a mesh.
            moveTo(15.5f, 10.5f); lineTo(9f, 17f)
            moveTo(12.5f, 8.5f); lineTo(7.5f, 13.5f)
        }
        // The knot dot reaches down to 4.5 + 0.9 = 5.4, overlapping the stem, which ends at 5.2.
        relleno { circulo(12f, 4.5f, 0.9f) }
    }

    /** Ristra de sobres: racimo colgante. Nuclear: sobres apilados bajo un gancho. */
    val ristra: ImageVector = icono("ristra") {
        trazo {
            // The hook's bottom, 3.4 + 0.9 = 4.3, is where the short stem starts. The stem ends at
            // 5, the top of the first envelope. Each envelope is 4.5 tall with 0.7 gaps between
            // them.
            circulo(12f, 3.4f, 0.9f) // gancho de colgado superior
            moveTo(12f, 4.3f); lineTo(12f, 5f)
            // sobres unidos por perforacion
            rectR(8.5f, 5f, 15.5f, 9.5f, r = 0.6f)
            rectR(8.5f, 10.2f, 15.5f, 14.7f, r = 0.6f)
            rectR(8.5f, 15.4f, 15.5f, 19.9f, r = 0.6f)
        }
    }

    /** Saco: bulto de harina/granos. Nuclear: costal con cuello amarrado y marca. */
    val saco: ImageVector = icono("saco") {
        trazo {
            // cuello amarrado
            rectR(6f, 5.8f, 18f, 8.5f, r = 0.8f)
            // costal
            moveTo(6.5f, 8.5f); curveTo(5.8f, 12f, 5.8f, 16f, 6.5f, 19.2f)
            quadTo(6.9f, 21f, 8.7f, 21f); lineTo(15.3f, 21f)
            quadTo(17.1f, 21f, 17.5f, 19.2f)
            curveTo(18.2f, 16f, 18.2f, 12f, 17.5f, 8.5f)
            // marca
            moveTo(8.5f, 12.5f); lineTo(12f, 16f)
            moveTo(12f, 12.5f); lineTo(15.5f, 16f)
        }
    }

    /** Tira de sobres perforada: punteado entre unidades. */
    val tira: ImageVector = icono("tira") {
        trazo {
            // contorno del conjunto de la tira
            rectR(8f, 3.5f, 16f, 20.5f, r = 0.8f)
            // sobres separados por lineas punteadas horizontales
            moveTo(9f, 7.7f); lineTo(11f, 7.7f); moveTo(13f, 7.7f); lineTo(15f, 7.7f)
            moveTo(9f, 12f); lineTo(11f, 12f); moveTo(13f, 12f); lineTo(15f, 12f)
            moveTo(9f, 16.3f); lineTo(11f, 16.3f); moveTo(13f, 16.3f); lineTo(15f, 16.3f)
        }
        relleno {
            // Dots spaced 4.25 apart (5.6, 9.85, 14.15, 18.4) alternate with the dashed rows at
            // 7.7, 12 and 16.3. Each dashed row leaves a gap from 11 to 13 along x 12, the column
            // the dots run down.
            listOf(5.6f, 9.85f, 14.15f, 18.4f).forEach { y -> circulo(12f, y, 0.7f) }
        }
    }

    /**
     * This list must stay below every icon property. Object properties initialise in declaration
     * order, so an entry placed above its icon would capture null instead of the vector. The first
     * string of each entry repeats the name passed to icono for that icon, and each entry carries
     * five keyword strings.
     */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("unidad", "Unidad", unidad, listOf("cubo", "pieza", "individual", "suelto", "articulo")),
        IconoCatalogoItem("par", "Par", par, listOf("dos", "pareja", "calzado", "zapatos", "juego")),
        IconoCatalogoItem("docena", "Docena", docena, listOf("doce", "huevos", "carton", "conjunto", "comida")),
        IconoCatalogoItem("caja", "Caja", caja, listOf("carton", "empaque", "bulto", "cinta", "mercaderia")),
        IconoCatalogoItem("cajita", "Cajita", cajita, listOf("empaque", "carton", "estuche", "solapas", "abierta")),
        IconoCatalogoItem("fardo", "Fardo", fardo, listOf("bulto", "paca", "amarrado", "ropa", "mayoreo")),
        IconoCatalogoItem("tarima", "Tarima", tarima, listOf("pallet", "paleta", "bodega", "carga", "mayoreo")),
        IconoCatalogoItem("libra", "Libra", libra, listOf("pesa", "peso", "balanza", "medida", "carne")),
        IconoCatalogoItem("onza", "Onza", onza, listOf("pesa", "peso", "balanza", "medida", "pequena")),
        IconoCatalogoItem("quintal", "Quintal", quintal, listOf("costal", "peso", "maiz", "agro", "bulto")),
        IconoCatalogoItem("litro", "Litro", litro, listOf("jarra", "medida", "liquido", "capacidad", "envase")),
        IconoCatalogoItem("galon", "Galón", galon, listOf("garrafa", "bidon", "liquido", "envase", "agua")),
        IconoCatalogoItem("bolsa", "Bolsa", bolsa, listOf("empaque", "asas", "plastico", "compra", "nylon")),
        IconoCatalogoItem("sixpack", "Sixpack", sixpack, listOf("latas", "bebida", "cerveza", "gaseosa", "empaque")),
        IconoCatalogoItem("rollo", "Rollo", rollo, listOf("bobina", "tela", "papel", "cinta", "medida")),
        IconoCatalogoItem("arroba", "Arroba", arroba, listOf("pesa", "peso", "balanza", "medida", "carga")),
        IconoCatalogoItem("bandeja", "Bandeja", bandeja, listOf("charola", "servir", "comida", "recipiente", "cocina")),
        IconoCatalogoItem("blister", "Bl\u00edster", blister, listOf("pastillas", "medicina", "tabletas", "salud", "farmacia")),
        IconoCatalogoItem("bote", "Bote", bote, listOf("lata", "envase", "tapa", "conserva", "recipiente")),
        IconoCatalogoItem("ciento", "Ciento", ciento, listOf("cien", "pila", "cajas", "mayoreo", "conjunto")),
        IconoCatalogoItem("cubeta", "Cubeta", cubeta, listOf("balde", "agua", "limpieza", "recipiente", "plastico")),
        IconoCatalogoItem("dispensador", "Dispensador", dispensador, listOf("bomba", "jabon", "envase", "liquido", "higiene")),
        IconoCatalogoItem("expendedor", "Expendedor", expendedor, listOf("exhibidor", "mostrador", "dulce", "venta", "caja")),
        IconoCatalogoItem("frasco", "Frasco", frasco, listOf("vidrio", "envase", "tapa", "conserva", "jalea")),
        IconoCatalogoItem("metro", "Metro", metro, listOf("regla", "medida", "longitud", "plegable", "construccion")),
        IconoCatalogoItem("pack", "Pack", pack, listOf("paquete", "botellas", "bebida", "agua", "empaque")),
        IconoCatalogoItem("pichel", "Pichel", pichel, listOf("jarra", "bebida", "refresco", "liquido", "cocina")),
        IconoCatalogoItem("redecita", "Redecita", redecita, listOf("malla", "red", "cebolla", "verdura", "empaque")),
        IconoCatalogoItem("ristra", "Ristra", ristra, listOf("sobres", "colgante", "sachet", "shampoo", "empaque")),
        IconoCatalogoItem("saco", "Saco", saco, listOf("costal", "agro", "maiz", "frijol", "bulto")),
        IconoCatalogoItem("tira", "Tira", tira, listOf("sachets", "sobres", "perforado", "shampoo", "empaque")),
    )
}
