package com.hi.camera.selfie.filter

import android.content.Context
import jp.co.cyberagent.android.gpuimage.GPUImageFilter

/**
 * Colour looks named after the classic photo filters, written as plain arithmetic on each pixel
 * (no lookup textures). Every shader reads the pixel into `c`, adjusts it, and writes it clamped.
 */
private const val SHADER_HEADER = """
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

const vec3 LUMA = vec3(0.2125, 0.7154, 0.0721);

vec3 adjustSaturation(vec3 color, float amount) {
    return mix(vec3(dot(color, LUMA)), color, amount);
}

vec3 adjustContrast(vec3 color, float amount) {
    return clamp((color - 0.5) * amount + 0.5, 0.0, 1.0);
}

vec3 toSepia(vec3 color) {
    return vec3(dot(color, vec3(0.393, 0.769, 0.189)),
                dot(color, vec3(0.349, 0.686, 0.168)),
                dot(color, vec3(0.272, 0.534, 0.131)));
}

float vignette(vec2 uv, float inner, float outer) {
    return 1.0 - smoothstep(inner, outer, distance(uv, vec2(0.5, 0.5)));
}

void main() {
    vec4 tex = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = tex.rgb;
"""

private const val SHADER_FOOTER = """
    gl_FragColor = vec4(clamp(c, 0.0, 1.0), tex.a);
}
"""

private fun ifShader(body: String): String = SHADER_HEADER + body + SHADER_FOOTER

/** Warm and bright, shadows lifted. */
private val AMARO_SHADER = ifShader("""
    c = c * 0.88 + 0.12;
    c *= vec3(1.08, 1.02, 0.90);
    c = adjustSaturation(clamp(c, 0.0, 1.0), 1.1);
    c = pow(clamp(c, 0.0, 1.0), vec3(0.9));
""")

/** High contrast, slightly yellow-green and metallic. */
private val BRANNAN_SHADER = ifShader("""
    c = adjustContrast(c, 1.35);
    c = adjustSaturation(c, 0.75);
    c *= vec3(1.02, 1.05, 0.86);
    c = mix(c, vec3(dot(c, LUMA)) * vec3(1.0, 1.03, 0.9), 0.15);
""")

/** Warm faded sepia tone with a vignette. */
private val EARLYBIRD_SHADER = ifShader("""
    c = mix(c, toSepia(c), 0.45);
    c = c * 0.85 + vec3(0.10, 0.07, 0.03);
    c *= mix(0.65, 1.0, vignette(textureCoordinate, 0.3, 0.8));
""")

/** Saturated and warm with a vignette. */
private val HEFE_SHADER = ifShader("""
    c = adjustSaturation(c, 1.4);
    c = adjustContrast(c, 1.15);
    c *= vec3(1.08, 1.0, 0.88);
    c *= mix(0.6, 1.0, vignette(textureCoordinate, 0.3, 0.8));
""")

/** Black and white with extra contrast. */
private val INKWELL_SHADER = ifShader("""
    float luma = dot(c, LUMA);
    luma = smoothstep(0.05, 0.95, luma);
    c = adjustContrast(vec3(luma), 1.2);
""")

/** Saturated, contrasty, with a strong dark vignette. */
private val LOMO_SHADER = ifShader("""
    c = adjustSaturation(c, 1.5);
    c = adjustContrast(c, 1.25);
    c *= mix(0.3, 1.0, vignette(textureCoordinate, 0.2, 0.75));
""")

/** Pink and peach tint, faded. */
private val NASHVILLE_SHADER = ifShader("""
    c = c * vec3(0.95, 0.88, 0.82) + vec3(0.14, 0.07, 0.10);
    c = adjustSaturation(clamp(c, 0.0, 1.0), 0.9);
    c = adjustContrast(c, 0.92);
""")

/** Faded, soft and warm with a light vignette. */
private val SIERRA_SHADER = ifShader("""
    c = c * 0.8 + 0.12;
    c *= vec3(1.06, 1.0, 0.92);
    c = adjustSaturation(clamp(c, 0.0, 1.0), 0.85);
    c = adjustContrast(c, 0.9);
    c *= mix(0.8, 1.0, vignette(textureCoordinate, 0.35, 0.85));
""")

/** Washed out, bright and yellowish. */
private val WALDEN_SHADER = ifShader("""
    c = c * 0.8 + vec3(0.18, 0.16, 0.06);
    c = adjustSaturation(clamp(c, 0.0, 1.0), 0.85);
    c = pow(clamp(c, 0.0, 1.0), vec3(0.9));
""")

class IFAmaroFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, AMARO_SHADER)

class IFBrannanFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, BRANNAN_SHADER)

class IFEarlybirdFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, EARLYBIRD_SHADER)

class IFHefeFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, HEFE_SHADER)

class IFInkwellFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, INKWELL_SHADER)

class IFLomoFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, LOMO_SHADER)

class IFNashvilleFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, NASHVILLE_SHADER)

class IFSierraFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SIERRA_SHADER)

class IFWaldenFilter(context: Context) : GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, WALDEN_SHADER)
