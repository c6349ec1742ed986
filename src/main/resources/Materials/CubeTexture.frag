#import "Common/ShaderLib/GLSLCompat.glsllib"

uniform samplerCube m_Texture;

varying vec3 direction;

void main(){
    gl_FragColor = textureCube(m_Texture, normalize(direction));
}
