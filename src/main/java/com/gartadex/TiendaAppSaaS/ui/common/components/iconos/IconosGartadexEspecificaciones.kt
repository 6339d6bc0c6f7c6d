/*
 * Builds thirteen product-specification icons as ImageVector properties, each made by passing a
 * name and a drawing block to icono. It then gathers them in categorias, which pairs each icon
 * with its key, a display label and five Spanish keywords. Inside each block, trazo groups carry
 * the outlines, some with a thicker peso, and relleno groups hold small marks such as dots and
 * flames. Path commands are mixed with the circulo and rectR shortcuts. Object properties
 * initialize top to bottom, so categorias has to stay after every icon it references.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Catálogo de iconos de identidad gartadex — Especificaciones (color, talla, género,
 * material, sabor, olor, acabado, forma, temperatura, picante, edad, país, fecha).
 */
object IconosGartadexEspecificaciones {

    // Color · gota/tinta.
    val color: ImageVector = icono("color") {
        // The four cubic curves close into a drop that is symmetric about x = 12, with its tip at
        // y 4 and its base at y 20.5. The separate quadTo after the second moveTo draws an open
        // highlight stroke inside the drop.
        trazo { moveTo(12f, 4f); curveTo(8.6f, 8.8f, 6.2f, 11.9f, 6.2f, 14.7f); curveTo(6.2f, 18f, 8.8f, 20.5f, 12f, 20.5f); curveTo(15.2f, 20.5f, 17.8f, 18f, 17.8f, 14.7f); curveTo(17.8f, 11.9f, 15.4f, 8.8f, 12f, 4f); close(); moveTo(9.2f, 14.9f); quadTo(9.3f, 17.1f, 11.2f, 17.7f) }
    }

    // Talla · cinta métrica.
    val talla: ImageVector = icono("talla") {
        trazo {
            circulo(9.8f, 10.8f, 5.3f); circulo(9.8f, 10.8f, 1.9f)
            // The strip leaving the coil at y 16.1 turns around rounded corners at x 20.3 and
            // returns at y 19.2, stopping short of closing so the tape end stays open.
            moveTo(9.8f, 16.1f); lineTo(19.2f, 16.1f); quadTo(20.3f, 16.1f, 20.3f, 17.2f); lineTo(20.3f, 18.1f); quadTo(20.3f, 19.2f, 19.2f, 19.2f); lineTo(9.8f, 19.2f)
            // The tick marks sit at x 13, 15.5 and 18, spaced 2.5 apart. Each reaches only 1.3
            // units into the 3.1-unit strip.
            moveTo(13f, 16.1f); lineTo(13f, 17.4f)
            moveTo(15.5f, 16.1f); lineTo(15.5f, 17.4f)
            moveTo(18f, 16.1f); lineTo(18f, 17.4f)
        }
    }

    // Género · símbolo universal (círculo con flecha y cruz).
    val genero: ImageVector = icono("genero") {
        trazo {
            circulo(11.2f, 12.6f, 4.3f)
            // The diagonal leaves the circle's upper right and ends at the arrow corner (18.8,
            // 4.9), where the two 3.4-unit arms of the next line meet.
            moveTo(14.2f, 9.5f); lineTo(18.8f, 4.9f)
            moveTo(15.4f, 4.9f); lineTo(18.8f, 4.9f); lineTo(18.8f, 8.3f)
            moveTo(11.2f, 16.9f); lineTo(11.2f, 21f)
            moveTo(9.1f, 19f); lineTo(13.3f, 19f)
        }
    }

    // Material · retazo de tela.
    val material: ImageVector = icono("material") {
        trazo {
            moveTo(14.8f, 5.8f); lineTo(5.8f, 5.8f); quadTo(4.8f, 5.8f, 4.8f, 6.8f); lineTo(4.8f, 17.2f); quadTo(4.8f, 18.2f, 5.8f, 18.2f); lineTo(18.2f, 18.2f); quadTo(19.2f, 18.2f, 19.2f, 17.2f); lineTo(19.2f, 10.2f); close()
            // The curve starts from the same corner where the outline above cut diagonally,
            // drawing the folded flap against that cut.
            moveTo(14.8f, 5.8f); quadTo(14.8f, 10.2f, 19.2f, 10.2f)
            moveTo(7f, 11f); lineTo(11.6f, 15.6f)
            moveTo(10.4f, 8.4f); lineTo(16.2f, 14.2f)
            moveTo(13.4f, 15.8f); lineTo(16.6f, 12.6f)
        }
    }

    // Sabor · paleta de helado.
    val sabor: ImageVector = icono("sabor") {
        trazo { moveTo(8f, 15f); lineTo(8f, 8.6f); quadTo(8f, 4.6f, 12f, 4.6f); quadTo(16f, 4.6f, 16f, 8.6f); lineTo(16f, 15f); close(); moveTo(10.4f, 7.6f); lineTo(10.4f, 11.4f) }
        // The stick starts at y 15, the bottom edge where the closed top shape ends, so the two
        // strokes join.
        trazo(peso = 2.2f) { moveTo(12f, 15f); lineTo(12f, 19.6f) }
        // The arc endpoints are 2.2 apart with radius 1.1, exactly one diameter, so the arc is a
        // half circle rounding the drop's base around x 18.6.
        relleno { moveTo(18.6f, 15.4f); curveTo(17.7f, 16.8f, 17.5f, 17.4f, 17.5f, 17.9f); arcTo(1.1f, 1.1f, 0f, true, false, 19.7f, 17.9f); curveTo(19.7f, 17.4f, 19.5f, 16.8f, 18.6f, 15.4f); close() }
    }

    // Olor · atomizador.
    val olor: ImageVector = icono("olor") {
        trazo {
            rectR(9f, 11f, 16f, 20.4f, 1.2f)
            rectR(11.2f, 8.9f, 13.8f, 11f, 0.3f)
            rectR(10.6f, 6.4f, 14.4f, 8.9f, 0.5f)
            // The nozzle line starts on the left edge of the top cap at x 10.6. The two curves
            // after it open further left, each wider than the one before.
            moveTo(10.6f, 7.4f); lineTo(8.7f, 7.4f)
            moveTo(6.9f, 5.6f); quadTo(5.9f, 7.4f, 6.9f, 9.2f)
            moveTo(4.9f, 4.6f); quadTo(3.4f, 7.4f, 4.9f, 10.2f)
        }
    }

    // Acabado · brocha de pintura.
    val acabado: ImageVector = icono("acabado") {
        // The handle ends at y 7.6, the top edge of the rectangle below, so the thicker stroke
        // meets the ferrule.
        trazo(peso = 2.4f) { moveTo(11f, 3.8f); lineTo(11f, 7.6f) }
        trazo {
            rectR(8.4f, 7.6f, 13.6f, 10.8f, 0.5f)
            moveTo(8.4f, 10.8f); lineTo(8f, 14.8f); quadTo(8f, 16.2f, 9.2f, 16.2f); lineTo(12.8f, 16.2f); quadTo(14f, 16.2f, 14f, 14.8f); lineTo(13.6f, 10.8f)
            moveTo(11f, 12.4f); lineTo(11f, 16f)
            moveTo(18.2f, 10.6f); lineTo(18.2f, 14.6f)
            moveTo(16.2f, 12.6f); lineTo(20.2f, 12.6f)
            moveTo(16.9f, 17.8f); lineTo(16.9f, 20f)
            moveTo(15.8f, 18.9f); lineTo(18f, 18.9f)
        }
    }

    // Forma · cuadrado, círculo y triángulo.
    val forma: ImageVector = icono("forma") {
        trazo {
            rectR(4.2f, 4.2f, 11.3f, 11.3f, 1f)
            circulo(16.4f, 7.7f, 3.8f)
            moveTo(12f, 13.6f); lineTo(16.9f, 20.3f); lineTo(7.1f, 20.3f); close()
        }
    }

    // Temperatura · termómetro.
    val temperatura: ImageVector = icono("temperatura") {
        trazo {
            rectR(10.4f, 3.6f, 13.6f, 14f, 1.6f)
            circulo(12f, 17.2f, 3.5f)
            // The column runs from y 8.8 to 14.4, past the tube bottom at 14 and into the bulb of
            // radius 3.5 centred at y 17.2.
            moveTo(12f, 8.8f); lineTo(12f, 14.4f)
        }
        // The inner disc shares the bulb's centre, with radius 1.6 inside the 3.5 outline.
        relleno { circulo(12f, 17.2f, 1.6f) }
    }

    // Picante · chile.
    val picante: ImageVector = icono("picante") {
        trazo {
            moveTo(12.9f, 8.2f); lineTo(15.2f, 7.9f); curveTo(16.6f, 13.6f, 11.6f, 18.9f, 5.4f, 19.6f); curveTo(9.8f, 17.7f, 12.7f, 13.4f, 12.9f, 8.2f); close()
            moveTo(14.1f, 8f); quadTo(14.3f, 5.2f, 17.5f, 4.4f)
        }
    }

    // Edad · pastel con vela.
    val edad: ImageVector = icono("edad") {
        // The four quadTo segments each span 3.5 units, covering x 5 to 19. Their control points
        // alternate between y 13.9 and 16.9 around the 15.4 baseline, giving an icing wave.
        trazo { rectR(5f, 12.6f, 19f, 19.6f, 1f); moveTo(5f, 15.4f); quadTo(6.75f, 13.9f, 8.5f, 15.4f); quadTo(10.25f, 16.9f, 12f, 15.4f); quadTo(13.75f, 13.9f, 15.5f, 15.4f); quadTo(17.25f, 16.9f, 19f, 15.4f) }
        // The candle stands on the cake's top edge at y 12.6.
        trazo(peso = 2.2f) { moveTo(12f, 12.6f); lineTo(12f, 8.8f) }
        // As in sabor, the arc endpoints sit one 2.2 diameter apart, so the flame base is a half
        // circle, here centred on the candle at x 12.
        relleno { moveTo(12f, 4.9f); curveTo(11.1f, 6.1f, 10.9f, 6.7f, 10.9f, 7.2f); arcTo(1.1f, 1.1f, 0f, true, false, 13.1f, 7.2f); curveTo(13.1f, 6.7f, 12.9f, 6.1f, 12f, 4.9f); close() }
    }

    // País de origen · bandera.
    val pais: ImageVector = icono("pais") {
        trazo(peso = 2.2f) { moveTo(6.4f, 4.6f); lineTo(6.4f, 20.6f) }
        trazo { moveTo(6.4f, 5.4f); curveTo(10.4f, 3.8f, 13.6f, 7.3f, 18.8f, 5.6f); lineTo(18.8f, 12.9f); curveTo(13.6f, 14.6f, 10.4f, 11.1f, 6.4f, 12.7f); close() }
        // The knob's centre at y 3.7 plus radius 0.9 reaches y 4.6, where the pole's top begins.
        relleno { circulo(6.4f, 3.7f, 0.9f) }
    }

    // Fecha · calendario.
    val fecha: ImageVector = icono("fecha") {
        trazo {
            rectR(4.6f, 6f, 19.4f, 20f, 1.5f)
            moveTo(4.6f, 10.2f); lineTo(19.4f, 10.2f)
        }
        // The pins sit at x 8.6 and 15.4, the same as the outer dot columns below. They cross the
        // calendar's top edge at y 6.
        trazo(peso = 2.2f) { moveTo(8.6f, 3.8f); lineTo(8.6f, 6.6f); moveTo(15.4f, 3.8f); lineTo(15.4f, 6.6f) }
        relleno {
            // The five dots form a grid with 3.4-unit spacing, with columns at x 8.6, 12 and 15.4
            // and rows at y 13.4 and 16.8. The second row leaves the last slot empty.
            val r = 0.85f
            circulo(8.6f, 13.4f, r); circulo(12f, 13.4f, r); circulo(15.4f, 13.4f, r)
            circulo(8.6f, 16.8f, r); circulo(12f, 16.8f, r)
        }
    }

    /**
     * The key in each entry repeats the name given to icono for the same icon, and the list keeps
     * the declaration order of the properties above.
     */
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("color", "Color", color, listOf("pintura","gota","tono","tinte","belleza")),
        IconoCatalogoItem("talla", "Talla", talla, listOf("cinta","medida","ropa","calzado","tamaño")),
        IconoCatalogoItem("genero", "Género", genero, listOf("sexo","hombre","mujer","persona","simbolo")),
        IconoCatalogoItem("material", "Material", material, listOf("tela","tejido","retazo","textil","ropa")),
        IconoCatalogoItem("sabor", "Sabor", sabor, listOf("helado","paleta","gusto","dulce","comida")),
        IconoCatalogoItem("olor", "Olor", olor, listOf("perfume","aroma","atomizador","fragancia","belleza")),
        IconoCatalogoItem("acabado", "Acabado", acabado, listOf("brocha","pintura","brillo","pulido","textura")),
        IconoCatalogoItem("forma", "Forma", forma, listOf("figura","geometria","circulo","triangulo","cuadrado")),
        IconoCatalogoItem("temperatura", "Temperatura", temperatura, listOf("termometro","calor","frio","grados","clima")),
        IconoCatalogoItem("picante", "Picante", picante, listOf("chile","ardor","salsa","comida","condimento")),
        IconoCatalogoItem("edad", "Edad", edad, listOf("pastel","vela","años","cumpleaños","persona")),
        IconoCatalogoItem("pais", "País de origen", pais, listOf("bandera","nacion","lugar","procedencia","importado")),
        IconoCatalogoItem("fecha", "Fecha", fecha, listOf("calendario","dia","vencimiento","caducidad","mes")),
    )
}
