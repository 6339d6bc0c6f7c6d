package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

/**
 * Iconos de trazo fino para repuestos y autos de Gartadex, con su catálogo
 * de categorías y palabras clave.
 */
object IconosGartadexRepuestos {

    /**
     * Kotlin initialises these properties in declaration order, and categorias reads them, so any
     * new icon must be declared above the catalogue.
     */
    val bateriaAuto: ImageVector = icono("bateria_auto") {
        // Cuerpo principal de la batería
        trazo {
            rectR(3.5f, 8.8f, 20.5f, 19.5f, 1.2f)
            rectR(6.2f, 6.2f, 9.2f, 8.8f, 0.5f) // Terminal positivo
            rectR(14.8f, 6.2f, 17.8f, 8.8f, 0.5f) // Terminal negativo

            // Simbologías de polaridad (+ y -)
            moveTo(7.7f, 12.4f); lineTo(7.7f, 15.4f) // Línea vertical del +
            // The plus is centred at x 7.7 and the minus at x 16.3, the middles of the two
            // terminals. Both bars are 3 wide.
            moveTo(6.2f, 13.9f); lineTo(9.2f, 13.9f) // Línea horizontal del +
            moveTo(14.8f, 13.9f); lineTo(17.8f, 13.9f) // Línea del -
        }
    }

    val bujia: ImageVector = icono("bujia") {
        trazo {
            // Terminal superior con rosca
            rectR(10.6f, 3f, 13.4f, 5f, 0.5f)
            moveTo(11.3f, 5f); lineTo(11.3f, 8.6f) // Rosca 1
            moveTo(12.7f, 5f); lineTo(12.7f, 8.6f) // Rosca 2
            moveTo(10.7f, 6.8f); lineTo(13.3f, 6.8f) // Rosca 3

            // Cuerpo hexagonal/estructural simplificado
            rectR(9.3f, 8.6f, 14.7f, 12.2f, 0.4f)
            moveTo(9.3f, 10.4f); lineTo(14.7f, 10.4f) // Anillo
            moveTo(10.4f, 12.2f); lineTo(10.4f, 15.2f) // Rosca inferior izquierda
            moveTo(10.4f, 13.7f); lineTo(13.6f, 13.7f) // Rosca inferior centro
            moveTo(12.0f, 15.2f); lineTo(12.0f, 18.2f) // Punta inferior

            // Electrodo curvo
            moveTo(13.6f, 12.2f); lineTo(13.6f, 19.4f)
            quadTo(13.6f, 20.4f, 12.8f, 20.4f)
            lineTo(12.0f, 20.4f)
        }
    }

    val filtroAceite: ImageVector = icono("filtro_aceite") {
        trazo {
            // Tapa superior y cuerpo con ranuras
            rectR(8f, 3.5f, 16f, 6.5f, 0.8f)
            rectR(6.5f, 6.5f, 17.5f, 17.8f, 1.2f)
            moveTo(9.3f, 8.6f); lineTo(9.3f, 15.8f)
            moveTo(12.0f, 8.6f); lineTo(12.0f, 15.8f)
            moveTo(14.7f, 8.6f); lineTo(14.7f, 15.8f)

            // Base de contacto roscada inferior
            rectR(9.0f, 17.8f, 15.0f, 20.5f, 0.6f)
        }
    }

    val amortiguador: ImageVector = icono("amortiguador") {
        trazo {
            // Tope superior de torre
            circulo(12.0f, 4.3f, 1.3f)

            // Vástago superior central
            moveTo(12.0f, 5.6f); lineTo(12.0f, 8.8f)

            // Cuerpo exterior del amortiguador
            rectR(10.0f, 8.8f, 14.0f, 17.4f, 0.8f)

            // Vástago inferior
            moveTo(12.0f, 17.4f); lineTo(12.0f, 18.4f)
            // The centre at 19.7 minus the radius of 1.3 gives 18.4, where the lower rod ends. The
            // top circle meets its rod at 5.6 in the same way.
            circulo(12.0f, 19.7f, 1.3f) // Rótula inferior

            // Símbolo de resorte (serpentina)
            moveTo(8.4f, 9.6f); lineTo(15.6f, 11.1f); lineTo(8.4f, 12.6f)
            lineTo(15.6f, 14.1f); lineTo(8.4f, 15.6f); lineTo(15.6f, 17.1f)
        }
    }

    val discoFreno: ImageVector = icono("disco_freno") {
        trazo {
            // Anillo exterior del disco
            circulo(12.0f, 12.0f, 8.4f)
            // Buje central
            circulo(12.0f, 12.0f, 2.7f)
        }
        relleno {
            // Pernos perimetrales rellenos
            circulo(12.0f, 6.3f, 0.7f) // Superior
            // Every bolt sits about 5.7 from the centre, between the hub radius of 2.7 and the rim
            // radius of 8.4. The bolts are in relleno so they are filled while the rings stay
            // strokes.
            circulo(17.4f, 10.2f, 0.7f) // Sup. derecho
            circulo(15.4f, 16.6f, 0.7f) // Inf. derecho
            circulo(8.6f, 16.6f, 0.7f)  // Inf. izquierdo
            circulo(6.6f, 10.2f, 0.7f)  // Sup. izquierdo
        }
    }

    val cadena: ImageVector = icono("cadena") {
        trazo {
            // Primer eslabón diagonal izquierdo inferior
            moveTo(6.9f, 19.7f)
            lineTo(9.7f, 16.9f)
            // The arc's endpoints are 3.68 apart on the diagonal, just under the 3.8 diameter, so
            // this radius gives a near half-circle end cap. Each link repeats the previous one
            // shifted by (5, -5).
            arcTo(1.9f, 1.9f, 0f, false, false, 7.1f, 14.3f)
            lineTo(4.3f, 17.1f)
            arcTo(1.9f, 1.9f, 0f, false, false, 6.9f, 19.7f)
            // The second arc already ends at the start point, so close only joins the ends.
            close()

            // Segundo eslabón central
            moveTo(11.9f, 14.7f)
            lineTo(14.7f, 11.9f)
            arcTo(1.9f, 1.9f, 0f, false, false, 12.1f, 9.3f)
            lineTo(9.3f, 12.1f)
            arcTo(1.9f, 1.9f, 0f, false, false, 11.9f, 14.7f)
            close()

            // Tercer eslabón derecho superior
            moveTo(16.9f, 9.7f)
            lineTo(19.7f, 6.9f)
            arcTo(1.9f, 1.9f, 0f, false, false, 17.1f, 4.3f)
            lineTo(14.3f, 7.1f)
            arcTo(1.9f, 1.9f, 0f, false, false, 16.9f, 9.7f)
            close()
        }
    }

    val casco: ImageVector = icono("casco") {
        trazo {
            // Domo principal protector
            moveTo(4.5f, 13f)
            curveTo(4.5f, 7f, 7.8f, 3.6f, 12.4f, 3.6f)
            curveTo(16.9f, 3.6f, 20.0f, 7f, 20.0f, 11.8f)
            lineTo(20.0f, 16.4f)
            quadTo(20.0f, 18.2f, 18.2f, 18.2f)
            lineTo(6.3f, 18.2f)
            quadTo(4.5f, 18.2f, 4.5f, 16.4f)
            close()

            // Visera frontal
            rectR(9.6f, 8.2f, 17.6f, 12.0f, 1.5f)
            moveTo(9.6f, 14.8f); lineTo(20.0f, 14.8f)
        }
    }

    val volante: ImageVector = icono("volante") {
        trazo {
            // Aro exterior del volante
            circulo(12.0f, 12.0f, 8.4f)
            // Centro/Cubo central
            circulo(12.0f, 12.0f, 2.6f)
            // Tres brazos
            moveTo(9.4f, 12.0f); lineTo(3.6f, 12.0f)  // Izquierda
            // Spokes run from the hub edge (12 ± 2.6) to the rim (12 ± 8.4), and there is no
            // upward spoke.
            moveTo(14.6f, 12.0f); lineTo(20.4f, 12.0f) // Derecha
            moveTo(12.0f, 14.6f); lineTo(12.0f, 20.4f) // Abajo
        }
    }

    val grasa: ImageVector = icono("grasa") {
        trazo {
            // Tapa superior
            rectR(5f, 7.8f, 19f, 10.6f, 0.8f)
            // Cuerpo de la lata
            moveTo(6.2f, 10.6f); lineTo(6.2f, 18.6f)
            quadTo(6.2f, 20f, 7.6f, 20f)
            lineTo(16.4f, 20f)
            quadTo(17.8f, 20f, 17.8f, 18.6f)
            lineTo(17.8f, 10.6f)
            // Etiqueta frontal
            rectR(9.2f, 13f, 14.8f, 17.4f, 0.7f)
        }
    }

    val refrigerante: ImageVector = icono("refrigerante") {
        trazo {
            // Tapón superior de rosca
            rectR(9.8f, 3.2f, 14.2f, 5.6f, 0.6f)
            moveTo(10f, 5.6f); lineTo(10f, 7f)

            // Contorno del bidón
            lineTo(7.4f, 8.8f)
            quadTo(6.5f, 9.4f, 6.5f, 10.6f)
            lineTo(6.5f, 19.4f)
            quadTo(6.5f, 21f, 8.0f, 21f)
            lineTo(16.0f, 21f)
            quadTo(17.5f, 21f, 17.5f, 19.4f)
            lineTo(17.5f, 10.6f)
            quadTo(17.5f, 9.4f, 16.6f, 8.8f)
            lineTo(14f, 7f)

            lineTo(14f, 5.6f)

            // Copo de nieve
            moveTo(12.0f, 12.2f); lineTo(12.0f, 17.4f)
            // The vertical and both diagonals are each 5.2 long and cross at (12, 14.8). A
            // diagonal goes 4.5 across by 2.6 down, which is 30 degrees, so the three strokes sit
            // 60 degrees apart.
            moveTo(9.75f, 13.5f); lineTo(14.25f, 16.1f)
            moveTo(14.25f, 13.5f); lineTo(9.75f, 16.1f)
        }
    }

    // Catálogo de iconos con su nombre visible y palabras clave
    val categorias: List<IconoCatalogoItem> = listOf(
        IconoCatalogoItem("bateria_auto", "Baterías de auto", bateriaAuto, listOf("acumulador", "carro", "arranque", "electricidad", "vehiculo")),
        IconoCatalogoItem("bujia", "Bujías", bujia, listOf("chispa", "encendido", "motor", "electricidad", "vehiculo")),
        IconoCatalogoItem("filtro_aceite", "Filtros", filtroAceite, listOf("aceite", "lubricante", "motor", "mantenimiento", "vehiculo")),
        IconoCatalogoItem("amortiguador", "Amortiguadores", amortiguador, listOf("suspension", "resorte", "golpe", "mecanica", "vehiculo")),
        IconoCatalogoItem("disco_freno", "Frenos", discoFreno, listOf("pastilla", "rueda", "detener", "seguridad", "vehiculo")),
        IconoCatalogoItem("cadena", "Cadenas", cadena, listOf("eslabon", "transmision", "moto", "bicicleta", "vehiculo")),
        IconoCatalogoItem("casco", "Cascos", casco, listOf("moto", "proteccion", "seguridad", "cabeza", "accesorio", "vehiculo")),
        IconoCatalogoItem("volante", "Volantes", volante, listOf("timon", "direccion", "manejar", "conducir", "vehiculo")),
        IconoCatalogoItem("grasa", "Grasas", grasa, listOf("lubricante", "lata", "engrase", "mantenimiento", "envase", "mecanica")),
        IconoCatalogoItem("refrigerante", "Refrigerantes", refrigerante, listOf("anticongelante", "radiador", "garrafa", "liquido", "motor", "envase"))
    )
}
