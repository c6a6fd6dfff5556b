package sx.microservices.dsl.integration.micronaut;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.AnnotationUtil;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;
import io.micronaut.inject.qualifiers.Qualifiers;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import sx.microservices.dsl.generator.TemplateProvider;

@Generated
class $GeneratorService$Definition extends AbstractInitializableBeanDefinition<GeneratorService> implements BeanFactory<GeneratorService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(GeneratorService.class, "<init>", new Argument[]{Argument.of(ObjectMapper.class, "mapper"), Argument.of(ExecutorService.class, "executorService", new DefaultAnnotationMetadata((Map) AnnotationUtil.mapOf("javax.inject.Named", AnnotationUtil.mapOf("value", "dsl-generator")), (Map) AnnotationUtil.mapOf("javax.inject.Qualifier", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Qualifier", Collections.EMPTY_MAP), (Map) AnnotationUtil.mapOf("javax.inject.Named", AnnotationUtil.mapOf("value", "dsl-generator")), (Map) AnnotationUtil.mapOf("javax.inject.Qualifier", AnnotationUtil.internListOf("javax.inject.Named")), false, true), null), Argument.of(TemplateProvider.class, "templateProvider")}, null, false);

    public GeneratorService build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        return (GeneratorService) injectBean(resolutionContext, context, new GeneratorService((ObjectMapper) super.getBeanForConstructorArgument(resolutionContext, context, 0, null), (ExecutorService) super.getBeanForConstructorArgument(resolutionContext, context, 1, Qualifiers.byName("dsl-generator")), (TemplateProvider) super.getBeanForConstructorArgument(resolutionContext, context, 2, null)));
    }

    public $GeneratorService$Definition() {
        this(GeneratorService.class, $CONSTRUCTOR);
    }

    protected $GeneratorService$Definition(Class<GeneratorService> clazz, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(clazz, constructor, $GeneratorService$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
