package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.ui.graphics.vector.PathBuilder

// Iconos de categorías de tienda dibujados con comandos de trazado y los helpers de IconosGartadexBaseKt.
object IconosGartadex {
    // Pez: cuerpo, cola y agalla; el ojo es el relleno.
    private fun PathBuilder.mariscosTrazo() {
        moveTo(4f, 12f)
        curveTo(6.5f, 7.8f, 12f, 6.8f, 15.8f, 9.6f)
        // Both control points equal the tip at (17.9, 12), so the body ends in a sharp point where
        // the tail begins.
        curveTo(17.2f, 10.7f, 17.9f, 12f, 17.9f, 12f)
        curveTo(17.9f, 12f, 17.2f, 13.3f, 15.8f, 14.4f)
        curveTo(12f, 17.2f, 6.5f, 16.2f, 4f, 12f)
        close()

        // The tail starts at the body's tip so the two shapes share a point; close() returns
        // there.
        moveTo(17.9f, 12f)
        lineTo(21f, 9f)
        quadTo(20.5f, 12f, 21f, 15f)
        close()

        // Left open, with no close(), so the gill is drawn as a curved line only.
        moveTo(10f, 9.3f)
        curveTo(11f, 11f, 11f, 13f, 10f, 14.7f)
    }

    private fun PathBuilder.mariscosRelleno() {
        circulo(cx = 7.6f, cy = 11f, r = 0.7f)
    }

    private val mariscos = icono {
        trazo { mariscosTrazo() }
        // The eye is a separate filled dot, while the body stays an outline.
        relleno { mariscosRelleno() }
    }

    // Barra con cortes.
    private fun PathBuilder.panTrazo() {
        moveTo(3.5f, 13.5f)
        curveTo(5f, 9.8f, 19f, 9.8f, 20.5f, 13.5f)
        curveTo(19f, 17.2f, 5f, 17.2f, 3.5f, 13.5f)
        close()

        // The middle cut sits 0.4 higher than the other two, following the crown of the top curve.
        moveTo(8.3f, 11.4f)
        lineTo(9.7f, 12.9f)
        moveTo(11.3f, 11f)
        lineTo(12.7f, 12.5f)
        moveTo(14.3f, 11.4f)
        lineTo(15.7f, 12.9f)
    }

    private val pan = icono {
        trazo { panTrazo() }
    }

    // Pastel con crema ondulada y una vela; la llama es el relleno.
    private fun PathBuilder.reposteriaTrazo() {
        rectR(5.5f, 12.5f, 18.5f, 21f, 1f)

        // Spans the cake's full width of 5.5 to 18.5 in four equal 3.25-wide waves. Each wave dips
        // to 17.6 at its midpoint.
        moveTo(5.5f, 15f)
        quadTo(7.1f, 17.6f, 8.75f, 15f)
        quadTo(10.4f, 17.6f, 12f, 15f)
        quadTo(13.6f, 17.6f, 15.25f, 15f)
        quadTo(16.9f, 17.6f, 18.5f, 15f)

        // The candle starts at the cake's top edge of 12.5. The flame at 7.6 with radius 0.9
        // reaches down to 8.5, leaving a small gap above the wick at 9.2.
        moveTo(12f, 12.5f)
        lineTo(12f, 9.2f)
    }

    private fun PathBuilder.reposteriaRelleno() {
        circulo(cx = 12f, cy = 7.6f, r = 0.9f)
    }

    private val reposteria = icono {
        trazo { reposteriaTrazo() }
        relleno { reposteriaRelleno() }
    }

    // Lápiz diagonal con punta y goma.
    private fun PathBuilder.papeleriaTrazo() {
        moveTo(4.2f, 16.6f)
        lineTo(13.9f, 6.9f)
        quadTo(14.6f, 6.2f, 15.3f, 6.9f)
        lineTo(17.1f, 8.7f)
        quadTo(17.8f, 9.4f, 17.1f, 10.1f)
        lineTo(7.4f, 19.8f)
        lineTo(3.4f, 20.6f)
        close()

        moveTo(14.2f, 7.7f)
        lineTo(16.3f, 9.8f)
    }

    private val papeleria = icono {
        trazo { papeleriaTrazo() }
    }

    // Mochila con asa, solapa y bolsillo.
    private fun PathBuilder.escolarTrazo() {
        rectR(6f, 8f, 18f, 20f, 3f)

        moveTo(10f, 8f)
        curveTo(10f, 5.4f, 14f, 5.4f, 14f, 8f)

        moveTo(6f, 12f)
        lineTo(18f, 12f)

        rectR(9f, 14.5f, 15f, 19.2f, 1.5f)
    }

    private val escolar = icono {
        trazo { escolarTrazo() }
    }

    // Carpeta con pestaña.
    private fun PathBuilder.oficinaTrazo() {
        moveTo(3.5f, 7.5f)
        quadTo(3.5f, 6.5f, 4.5f, 6.5f)
        lineTo(9f, 6.5f)
        lineTo(11f, 9f)
        lineTo(19.5f, 9f)
        quadTo(20.5f, 9f, 20.5f, 10f)
        lineTo(20.5f, 19f)
        quadTo(20.5f, 20f, 19.5f, 20f)
        lineTo(4.5f, 20f)
        quadTo(3.5f, 20f, 3.5f, 19f)
        close()
    }

    private val oficina = icono {
        trazo { oficinaTrazo() }
    }

    // Percha: gancho y cuerpo.
    private fun PathBuilder.ropaTrazo() {
        moveTo(12f, 7.4f)
        lineTo(12f, 6.8f)
        curveTo(12f, 5.4f, 13.4f, 4.8f, 14.3f, 5.6f)
        curveTo(15f, 6.2f, 14.9f, 7.2f, 14.1f, 7.7f)

        // Starts again at the hook's base, 12, 7.4, so the hook and body join there.
        moveTo(12f, 7.4f)
        lineTo(20.4f, 13.7f)
        quadTo(21.4f, 14.5f, 20.8f, 15.2f)
        quadTo(20.4f, 15.6f, 19.5f, 15.6f)
        lineTo(4.5f, 15.6f)
        quadTo(3.6f, 15.6f, 3.2f, 15.2f)
        quadTo(2.6f, 14.5f, 3.6f, 13.7f)
        close()
    }

    private val ropa = icono {
        trazo { ropaTrazo() }
    }

    // Zapatilla de perfil con suela y cordones.
    private fun PathBuilder.calzadoTrazo() {
        moveTo(3.5f, 18.6f)
        lineTo(20.4f, 18.6f)
        quadTo(21.5f, 18.6f, 21.3f, 17.2f)
        quadTo(21f, 15.4f, 18.4f, 14.8f)
        lineTo(12.4f, 13.4f)
        curveTo(10.4f, 13f, 9.8f, 11.4f, 9.4f, 10.2f)
        quadTo(9.1f, 9.4f, 8.3f, 9.7f)
        lineTo(4.9f, 10.8f)
        quadTo(3.5f, 11.3f, 3.5f, 13f)
        close()

        moveTo(3.6f, 16.2f)
        lineTo(21.1f, 16.2f)

        moveTo(11f, 13.1f)
        lineTo(12.9f, 11.4f)
        moveTo(13.4f, 13.7f)
        lineTo(15.2f, 12.1f)
    }

    private val calzado = icono {
        trazo { calzadoTrazo() }
    }

    // Bolso con asa (arco) y cierre (círculo relleno).
    private fun PathBuilder.accesoriosModaTrazo() {
        moveTo(6.6f, 10.5f)
        lineTo(17.4f, 10.5f)
        quadTo(18.3f, 10.5f, 18.5f, 11.4f)
        lineTo(19.9f, 19.2f)
        quadTo(20.2f, 20.6f, 18.7f, 20.6f)
        lineTo(5.3f, 20.6f)
        quadTo(3.8f, 20.6f, 4.1f, 19.2f)
        lineTo(5.5f, 11.4f)
        quadTo(5.7f, 10.5f, 6.6f, 10.5f)
        close()

        moveTo(9f, 10.5f)
        lineTo(9f, 8.6f)
        quadTo(9f, 5.6f, 12f, 5.6f)
        quadTo(15f, 5.6f, 15f, 8.6f)
        lineTo(15f, 10.5f)
    }

    private fun PathBuilder.accesoriosModaRelleno() {
        circulo(cx = 12f, cy = 13.6f, r = 0.8f)
    }

    private val accesoriosModa = icono {
        trazo { accesoriosModaTrazo() }
        relleno { accesoriosModaRelleno() }
    }

    // Martillo: cabeza como rectángulo inclinado y mango.
    private fun PathBuilder.herramientasTrazo() {
        moveTo(4.7f, 8.3f)
        lineTo(9.7f, 3.3f)
        lineTo(11.8f, 5.4f)
        lineTo(6.8f, 10.4f)
        close()
    }

    private fun PathBuilder.herramientasTrazoDetalle() {
        // Runs at 45°, perpendicular to the head. It starts just past the midpoint of the head's
        // lower edge, near 9.3, 7.9.
        moveTo(9.6f, 8.2f)
        lineTo(18.8f, 17.4f)
    }

    private val herramientas = icono {
        trazo { herramientasTrazo() }
        // Mango con peso de trazo propio.
        trazo(peso = 2.6f) { herramientasTrazoDetalle() }
    }

    // Bombilla con casquillo y rayo interior.
    private fun PathBuilder.electricoTrazo() {
        circulo(cx = 12f, cy = 9.3f, r = 5.2f)

        moveTo(10.3f, 14.4f)
        lineTo(10.3f, 17.4f)
        quadTo(10.3f, 18.6f, 11.5f, 18.6f)
        lineTo(12.5f, 18.6f)
        quadTo(13.7f, 18.6f, 13.7f, 17.4f)
        lineTo(13.7f, 14.4f)

        moveTo(10.3f, 16.4f)
        lineTo(13.7f, 16.4f)

        moveTo(12.7f, 6.6f)
        lineTo(10.8f, 9.8f)
        lineTo(12.4f, 9.8f)
        lineTo(11.3f, 12.4f)
    }

    private val electrico = icono {
        trazo { electricoTrazo() }
    }

    // Grifo con manija y gota.
    private fun PathBuilder.plomeriaTrazo() {
        moveTo(5f, 14f)
        lineTo(5f, 10f)
        quadTo(5f, 6.6f, 8.8f, 6.6f)
        lineTo(15.2f, 6.6f)
        quadTo(19f, 6.6f, 19f, 10f)
        lineTo(19f, 11.4f)

        // The inner arc, 3 units inside the outer one, gives the pipe its thickness.
        moveTo(8f, 14f)
        lineTo(8f, 10.6f)
        quadTo(8f, 9.6f, 9f, 9.6f)
        lineTo(15f, 9.6f)
        quadTo(16f, 9.6f, 16f, 10.6f)
        lineTo(16f, 11.4f)

        moveTo(14.8f, 11.4f)
        lineTo(20.2f, 11.4f)

        moveTo(3.4f, 14f)
        lineTo(9.6f, 14f)

        moveTo(12f, 6.6f)
        lineTo(12f, 4.4f)
        moveTo(9.8f, 4.2f)
        lineTo(14.2f, 4.2f)

        // x = 17.5 centres the drop between the inner pipe wall at 16 and the outer wall at 19.
        moveTo(17.5f, 15.6f)
        curveTo(18.7f, 17.4f, 18.6f, 18.8f, 17.5f, 18.8f)
        curveTo(16.4f, 18.8f, 16.3f, 17.4f, 17.5f, 15.6f)
        close()
    }

    private val plomeria = icono {
        trazo { plomeriaTrazo() }
    }

    // Muro de ladrillos.
    private fun PathBuilder.construccionTrazo() {
        rectR(4f, 9.5f, 20f, 18.5f, 1f)
        moveTo(4f, 14f)
        lineTo(20f, 14f)
        // The top row is split at 12 and the bottom row at 8 and 16, so the joints are staggered.
        moveTo(12f, 9.5f)
        lineTo(12f, 14f)
        moveTo(8f, 14f)
        lineTo(8f, 18.5f)
        moveTo(16f, 14f)
        lineTo(16f, 18.5f)
    }

    private val construccion = icono {
        trazo { construccionTrazo() }
    }

    // Bote de pintura con asa y gota que escurre; la gota es el relleno.
    private fun PathBuilder.pinturasTrazo() {
        moveTo(6f, 8f)
        curveTo(6f, 6.5f, 18f, 6.5f, 18f, 8f)
        curveTo(18f, 9.5f, 6f, 9.5f, 6f, 8f)
        close()
        // The sides are separate open subpaths so they don't close into one shape with the lid.
        moveTo(6f, 8f)
        lineTo(6f, 19f)
        moveTo(18f, 8f)
        lineTo(18f, 19f)
        moveTo(6f, 19f)
        curveTo(6f, 20.5f, 18f, 20.5f, 18f, 19f)

        moveTo(6.4f, 7.2f)
        curveTo(7f, 4.2f, 17f, 4.2f, 17.6f, 7.2f)

        // The drip starts at the lid's lower edge. The drop at 13 with radius 0.9 reaches up to
        // 12.1, just overlapping the line's end at 12.2.
        moveTo(9.2f, 9.4f)
        lineTo(9.2f, 12.2f)
    }

    private fun PathBuilder.pinturasRelleno() {
        circulo(cx = 9.2f, cy = 13f, r = 0.9f)
    }

    private val pinturas = icono {
        trazo { pinturasTrazo() }
        relleno { pinturasRelleno() }
    }
}
